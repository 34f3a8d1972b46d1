package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.service.VersionJobService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CentreTest {

    /**
     * Used for string resources and for the default shared preferences the version job writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The seed binds token "tok" to user id 1. It holds one user with old password "123456",
        // vipTerm 30 and balance "100". It also holds two versions, and only code 2 has a
        // description, which the version test expects to see in its dialog.
        server = StandInServer.shared("{\"tokens\":{\"tok\":1},"
                + "\"users\":[{\"id\":1,\"phone\":\"13800000001\",\"password\":\"123456\",\"nickname\":\"Ann\","
                + "\"intro\":\"Hello\",\"vipTerm\":30,\"balance\":\"100\"}],"
                + "\"versions\":[{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"version/download.do?versionCode=1\"},"
                + "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"version/download.do?versionCode=2\",\"description\":\"Fixes\"}]}");
        // Logged in the way the app stores it: the user, the state and the device token the server bound to it.
        UserEntity user = new UserEntity();
        // Only id, mobile, screen name and summary are stored locally, so the VIP term and balance
        // the centre shows must come from the server.
        user.id = 1;
        user.mobile = "13800000001";
        user.scrrenname = "Ann";
        user.summary = "Hello";
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        UserEntity.setDeviceToken("tok");
    }

    /**
     * Puts the default locale back after every test, so a locale switched during one test does not
     * carry into the next.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void theCentreShowsMyAccountFromTheServer() throws Exception {
        // setup() runs the lifecycle through resume, but the account arrives asynchronously, so
        // the views are filled only after the wait below.
        ActivityController<MyinfoActivity> controller = Robolectric.buildActivity(MyinfoActivity.class).setup();
        MyinfoActivity centre = controller.get();
        // Both the balance and the VIP term come from the server answer, so the wait covers both
        // before anything is read.
        StandInServer.idleMainLooperUntil(() -> !text(centre, R.id.text_show_account_sum).isEmpty()
                && !text(centre, R.id.text_show_vip_term).isEmpty());

        assertEquals("Ann", text(centre, R.id.text_show_username));
        assertEquals("Hello", text(centre, R.id.text_show_signature));
        // The VIP line is built from vipTerm 30, and the balance string "100" is formatted with
        // two decimals as "100.00".
        assertEquals("VIP: 30 days left", text(centre, R.id.text_show_vip_term));
        assertEquals("Balance 100.00", text(centre, R.id.text_show_account_sum));
        assertNotNull(((ImageView) centre.findViewById(R.id.image_my_portrait)).getDrawable());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.action_personal_settings).getVisibility());
        // setUp never set vipTerm, so a value of 30 here shows the fetched account was also saved
        // into UserEntity.
        assertEquals(30, UserEntity.getUserData().vipTerm);

        // Logged out and in again, the centre shows the account again.
        UserEntity.setLoginState(false);
        // The centre rechecks the login state on resume, so one resume while logged out and one
        // while logged in again should bring the account back.
        controller.pause().resume();
        UserEntity.setLoginState(true);
        controller.pause().resume();
        // Waiting on both the name and the balance ensures the reload after the second resume has
        // finished.
        StandInServer.idleMainLooperUntil(() -> "Ann".equals(text(centre, R.id.text_show_username)) && !text(centre, R.id.text_show_account_sum).isEmpty());
        assertEquals("Ann", text(centre, R.id.text_show_username));
        // The controller is driven to destroy so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedOutTheCentreIsEmptyAndItsEntriesAskForLogin() {
        // Nothing is awaited here, because a logged-out centre is expected to ask the server for
        // nothing and leave its fields empty.
        UserEntity.setLoginState(false);
        MyinfoActivity centre = Robolectric.setupActivity(MyinfoActivity.class);

        assertEquals("", text(centre, R.id.text_show_username));
        assertEquals("", text(centre, R.id.text_show_account_sum));
        assertEquals(View.GONE, centre.findViewById(R.id.action_personal_settings).getVisibility());
        centre.findViewById(R.id.action_item_recharge).performClick();
        // The tap on an entry is diverted to the login screen instead of the recharge screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        // The started-activity queue is now empty, so the tap started exactly one screen.
        assertNull(shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void aNicknameChangedThroughTheCentresSettingsIsStoredAndShownThere() throws Exception {
        // This walks centre → settings → nickname editor → save, then hands each result back by
        // hand with receiveResult: first from the editor to settings, then from settings to the
        // centre.
        MyinfoActivity centre = Robolectric.setupActivity(MyinfoActivity.class);
        // Waiting for the VIP term ensures the account is loaded before settings are opened.
        StandInServer.idleMainLooperUntil(() -> !text(centre, R.id.text_show_vip_term).isEmpty());
        centre.findViewById(R.id.action_personal_settings).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(centre).getNextStartedActivityForResult();
        // The centre opens settings with request code 14, and its result is delivered under the
        // same intent further down.
        assertEquals(14, toSettings.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        assertEquals("Ann", text(settings, R.id.text_item_screenname));
        settings.findViewById(R.id.action_item_screenname).performClick();
        Intent open = shadowOf(settings).getNextStartedActivityForResult().intent;

        // The editor is built from the exact intent settings started, so it receives whatever
        // extras settings put there.
        ModifyScreennameActivity modify = Robolectric.buildActivity(ModifyScreennameActivity.class, open).setup().get();
        EditText input = (EditText) modify.findViewById(R.id.edit_text_screenname);
        assertEquals("Ann", input.getText().toString());
        input.setText("Annie");
        shadowOf(modify).clickMenuItem(R.id.actionbar_menu_item_save);
        // Save finishes the editor only after the server has answered, which is why the wait is on
        // isFinishing.
        StandInServer.idleMainLooperUntil(modify::isFinishing);

        // The server's stored user now carries the new nickname.
        assertEquals("Annie", user().get("nickname").getAsString());
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("Annie", text(settings, R.id.text_item_screenname));
        settings.finish();
        // This is a counter from Screens.texts tied to the balance view. The test takes it going
        // above zero as a sign that the centre refreshed its account after the settings result.
        AtomicInteger balances = Screens.texts((TextView) centre.findViewById(R.id.text_show_account_sum));
        shadowOf(centre).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        StandInServer.idleMainLooperUntil(() -> "Annie".equals(text(centre, R.id.text_show_username)) && balances.get() > 0);
        assertEquals("Annie", text(centre, R.id.text_show_username));
        assertTrue(balances.get() > 0);
    }

    @Test
    public void inviteFriendsOpensTheInvitePage() throws Exception {
        // fromCentre taps the invite entry in a logged-in centre and returns the intent that tap
        // started.
        WebContentShowActivity page = Robolectric.buildActivity(WebContentShowActivity.class,
                fromCentre(R.id.action_item_invite)).setup().get();

        assertEquals("Invite friends", text(page, R.id.toolbar_title));
        // The loaded address carries the stored mobile, the device token "tok" and a fixed isIos=2
        // as query parameters.
        assertEquals("https://m.invite.example/setting-invite.html?phone=13800000001&token=tok&isIos=2",
                shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    @Test
    public void anAlertOfThePageClosedWithTheBackKeyLeavesTheScreen() throws Exception {
        WebContentShowActivity page = Robolectric.buildActivity(WebContentShowActivity.class,
                fromCentre(R.id.action_item_invite)).setup().get();
        // The page registers a JavaScript interface under "WebViewHelper". The test calls its
        // alertDialog method by reflection, the way page script would call it.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.web_content)).getJavascriptInterface("WebViewHelper");
        Method alert = bridge.getClass().getMethod("alertDialog", String.class, String.class);
        // This lets the call go through even when the bridge's class is not public.
        alert.setAccessible(true);
        alert.invoke(bridge, "Invite", "Sent");
        // The dialog fragment is committed on the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("AlertDialog");
        assertEquals("Sent", ((TextView) dialog.getView().findViewById(R.id.text_dialog_message)).getText().toString());

        // The back key goes to the dialog's own window, and after idling the fragment must be gone
        // from the manager.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("AlertDialog"));
    }

    @Test
    public void aChangedPasswordIsTheOneTheServerLogsInWith() throws Exception {
        // "123456" matches the seeded password, so the server accepts the change.
        ModifyPasswordActivity modify = changePassword("123456", "654321", "654321");
        StandInServer.idleMainLooperUntil(modify::isFinishing);

        assertTrue(modify.isFinishing());
        assertEquals("654321", user().get("password").getAsString());
    }

    @Test
    public void differingPasswordsAndAWrongOldPasswordAreRefused() throws Exception {
        // The mismatch toast is read without waiting, so the two new passwords are compared on the
        // click itself, before any server call.
        ModifyPasswordActivity differing = changePassword("123456", "654321", "654322");
        assertEquals(app.getString(R.string.label_password_noteq), toastText());
        assertFalse(differing.isFinishing());

        ModifyPasswordActivity wrongOld = changePassword("111111", "654321", "654321");
        // The first toast, from the mismatch, is still counted, so the server's refusal is the
        // second toast shown.
        StandInServer.idleMainLooperUntil(() -> ShadowToast.shownToastCount() == 2);
        // This is the server's message for a wrong old password, shown as sent.
        assertEquals("原密码错误", toastText());
        assertFalse(wrongOld.isFinishing());
        // Neither attempt changed the stored password.
        assertEquals("123456", user().get("password").getAsString());
    }

    @Test
    public void logOutEndsTheSessionHereAndOnTheServer() throws Exception {
        SysSettingsActivity settings = Robolectric.setupActivity(SysSettingsActivity.class);
        View exit = settings.findViewById(R.id.action_item_exit);
        // The exit entry is shown only while logged in.
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        StandInServer.idleMainLooperUntil(settings::isFinishing);

        assertFalse(UserEntity.checkLoginState());
        assertTrue(settings.isFinishing());
        // Logging out resets the server's binding of token "tok" from user 1 to 0.
        assertEquals(0, server.tokens().get("tok").getAsInt());
        // A freshly opened settings screen now hides the exit entry as INVISIBLE.
        assertEquals(View.INVISIBLE, Robolectric.setupActivity(SysSettingsActivity.class)
                .findViewById(R.id.action_item_exit).getVisibility());
    }

    @Test
    public void aNewerVersionIsDownloadedByTheScheduledJob() throws Exception {
        SysSettingsActivity settings = Robolectric.setupActivity(SysSettingsActivity.class);
        // Checking the version asks the server for the newest version. The download dialog appears
        // because version 2 is newer, and it shows that version's description.
        settings.findViewById(R.id.action_item_check_version).performClick();
        StandInServer.idleMainLooperUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("VersionDownloadDialog") != null);
        View dialog = settings.getSupportFragmentManager().findFragmentByTag("VersionDownloadDialog").getView();
        assertEquals("Fixes", ((TextView) dialog.findViewById(R.id.text_dialog_message)).getText().toString());
        // The download button does not fetch anything itself. It schedules exactly one job for
        // VersionJobService.
        dialog.findViewById(R.id.action_version_download).performClick();

        List<JobInfo> jobs = ((JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(VersionJobService.class.getName(), jobs.get(0).getService().getClassName());
        // The test creates the service and calls onStartJob with parameters matching the pending
        // job. A true return means the job's work goes on asynchronously.
        VersionJobService job = Robolectric.buildService(VersionJobService.class).create().get();
        assertTrue(job.onStartJob(parameters(jobs.get(0))));
        // The job records its result in the default preferences: the file path, and the version
        // code 2 under a separate key.
        StandInServer.idleMainLooperUntil(() -> PreferenceManager.getDefaultSharedPreferences(app)
                .getString("com.ralrenex.mobile.EXTRA_NEWVERSION_PATH", null) != null);

        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("com.ralrenex.mobile.EXTRA_NEWVERSION_PATH", null);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("com.ralrenex.mobile.EXTRA_NEWVERSION_CODE", 0));
        // The downloaded file holds the record of version "1.1", so the job fetched version 2's
        // URL.
        assertTrue(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).contains("\"versionName\":\"1.1\""));
    }

    @Test
    public void theChosenLanguageShowsOnTheScreensOpenedAfter() {
        // English is the default, so the About screen's toolbar reads "About" before any choice is
        // made.
        assertEquals("About", title(AboutActivity.class));

        chooseLanguage(R.id.radio_language_zh);
        // After choosing Chinese, an About screen opened afterwards shows its Chinese title.
        assertEquals("关于我们", title(AboutActivity.class));

        chooseLanguage(R.id.radio_language_en);
        assertEquals("About", title(AboutActivity.class));
    }

    @Test
    public void feedbackWithAPictureIsStoredByTheServer() throws Exception {
        // Three arbitrary bytes are enough, because only the file name reaches the server's
        // record.
        File picture = new File(app.getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = controller.get();
        View submit = feedback.findViewById(R.id.action_submit);
        // Submit starts disabled before any content is typed.
        assertFalse(submit.isEnabled());
        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("Charts are slow");

        RecyclerView annexes = (RecyclerView) feedback.findViewById(R.id.recyclerview);
        // Position 0 of the annex list holds the add control, and tapping it starts a picker for a
        // result.
        annexes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.annex_item_add).performClick();
        Intent gallery = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The picker's answer is handed back with a file URI for the picture, and the list grows
        // from one item to two.
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(2, annexes.getAdapter().getItemCount());
        submit.performClick();
        // Submitting finishes the screen once the server has stored the feedback.
        StandInServer.idleMainLooperUntil(feedback::isFinishing);

        // The server keeps only the file name of each uploaded image, next to the content and the
        // user id taken from the login.
        JsonObject stored = server.state().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("Charts are slow", stored.get("content").getAsString());
        assertEquals(1, stored.get("userId").getAsInt());
        assertEquals("shot.png", stored.getAsJsonArray("images").get(0).getAsString());
        controller.pause().stop().destroy();
    }

    /** The screen a tap on one of the personal centre's entries opens, once the centre has its account. */
    static Intent fromCentre(int entry) throws InterruptedException {
        // Waiting for the balance and the VIP term ensures an entry is tapped only after the
        // centre holds its account. Otherwise a tap could be handled as if logged out.
        MyinfoActivity centre = Robolectric.setupActivity(MyinfoActivity.class);
        StandInServer.idleMainLooperUntil(() -> !text(centre, R.id.text_show_account_sum).isEmpty()
                && !text(centre, R.id.text_show_vip_term).isEmpty());
        centre.findViewById(entry).performClick();
        // This returns null if the tap started no activity.
        return shadowOf(centre).getNextStartedActivity();
    }

    private static String toastText() {
        // A toast's text is read from the TextView that is its view.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * The fields are filled and affirm is tapped without waiting, so callers do their own waiting
     * for the server's answer.
     */
    private ModifyPasswordActivity changePassword(String old, String password, String again) {
        ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.edit_current_password)).setText(old);
        ((EditText) modify.findViewById(R.id.edit_new_password)).setText(password);
        ((EditText) modify.findViewById(R.id.edit_confirm_password)).setText(again);
        modify.findViewById(R.id.action_affirm).performClick();
        return modify;
    }

    private void chooseLanguage(int option) {
        LanguageActivity language = Robolectric.setupActivity(LanguageActivity.class);
        language.findViewById(option).performClick();
        // Picking a language restarts the app's main activity and finishes the language screen.
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(RalrenexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(language.isFinishing());
    }

    private static String title(Class<? extends AppCompatActivity> screen) {
        // A fresh screen is built each time so it takes whatever language is current. The
        // controller is not destroyed afterwards.
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
        return text(controller.get(), R.id.toolbar_title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject user() {
        // The read locks the server object, as the other tests do when touching its state. The
        // first user is the only one seeded here.
        synchronized (server) {
            return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        }
    }

    /** The parameters the system hands a job: its id and extras, the rest left empty. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // The first declared constructor whose second parameter is a String is used, and its
        // arguments are filled by parameter type.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            // Constructors with fewer than two parameters, or with no String second, are skipped.
            if (types.length < 2 || types[1] != String.class) continue;
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                // The job's extras fill a PersistableBundle parameter. Only the first int gets the
                // job id, and later ints get 0: for (int, String, PersistableBundle, int), the id
                // goes to the first slot and 0 to the last. Booleans are false, and every other
                // parameter stays null.
                if (types[i] == PersistableBundle.class) args[i] = job.getExtras();
                else if (types[i] == int.class) { args[i] = idSet ? 0 : job.getId(); idSet = true; }
                else if (types[i] == boolean.class) args[i] = false;
            }
            // The constructor is not public, so access is opened before calling it.
            constructor.setAccessible(true);
            return (JobParameters) constructor.newInstance(args);
        }
        // This is reached only if no constructor fits.
        throw new AssertionError("no JobParameters constructor");
    }
}

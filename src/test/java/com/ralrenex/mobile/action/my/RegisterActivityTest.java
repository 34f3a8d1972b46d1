/*
 * Tests that drive registration and password reset across several screens against StandInServer. A
 * test starts on the login screen or on a code screen opened from a hand-built intent, then types
 * into the real views and clicks them. It waits for the next started intent and checks both the
 * app's user state and the server's JSON state. The helpers share the `login` activity and the
 * `validateScreens` list. Each code screen they open goes into that list, and `tearDown` destroys
 * every screen in it.
 */
package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private StandInServer server;
    private LoginActivity login;
    private final List<ActivityController<ValidateCodeActivity>> validateScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The token t1 is bound to 0, so the device starts logged out. User 7 owns the number used
        // by the reset test, and a preset code under the key "13900000009/1" serves the tests that
        // open the code screen directly.
        server = StandInServer.shared("{\"tokens\":{\"t1\":0},\"users\":["
                + "{\"id\":7,\"phone\":\"13800000001\",\"password\":\"secret1\",\"nickname\":\"One\"}],"
                + "\"verifyCodes\":{\"13900000009/1\":{\"code\":\"123456\"}}}");
        UserEntity.setDeviceToken("t1");
        UserEntity.setLoginState(false);
        // `login` is kept for the whole test because `sendCode` and `logIn` both click on it.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The lifecycle is wound down in order, pause then stop then destroy. Only code screens
        // are tracked in this list; the other screens built here are left as they are.
        for (ActivityController<ValidateCodeActivity> controller : validateScreens) controller.pause().stop().destroy();
    }

    @Test
    public void aNewUserRegistersFromTheLoginScreenAndIsLoggedIn() throws Exception {
        // The verifyCodes key is the number and the type joined by a slash: 1 on the register
        // path, 2 on the forgotten-password path. `code` reads the code the server issued under
        // that key.
        ValidateCodeActivity validate = sendCode(R.id.action_register, RegisterActivity.class, "13900000001");
        typeCode(validate, code("13900000001/1"));
        Intent next = nextStarted(validate);
        assertEquals(CreatePasswordActivity.class.getName(), next.getComponent().getClassName());

        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class, next).setup().get();
        typePasswords(create, "newpass1", "newpass1");
        // Creating the password logs the user in without a separate login, so the test waits for
        // the login state rather than for a screen change.
        StandInServer.idleMainLooperUntil(UserEntity::checkLoginState);

        assertTrue(UserEntity.checkLoginState());
        assertEquals("13900000001", UserEntity.getUserData().mobile);
        assertNotNull(UserEntity.getUserData().unquineCode);
        // The users array grows from the one seeded user to two, which shows the account was
        // created on the server.
        assertEquals(2, server.state().getAsJsonArray("users").size());
        // The server now binds the device token t1 to the new user's id, where it was 0 before.
        assertEquals(UserEntity.getUserData().id, server.tokens().get("t1").getAsInt());
        // A finished registration also closes the login screen that started it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() throws Exception {
        ValidateCodeActivity validate = sendCode(R.id.action_forget_password, ForgetPasswordActivity.class, "13800000001");
        // The shared code screen shows the reset title, so the flow type has been carried through
        // the intents.
        assertEquals(validate.getString(R.string.actionbar_title_forget_password),
                ((TextView) validate.findViewById(R.id.text_page_name)).getText().toString());
        typeCode(validate, code("13800000001/2"));
        Intent next = nextStarted(validate);
        assertEquals(NewPasswordActivity.class.getName(), next.getComponent().getClassName());

        NewPasswordActivity renew = Robolectric.buildActivity(NewPasswordActivity.class, next).setup().get();
        typePasswords(renew, "newpass1", "newpass1");
        // The reset screen finishing is the sign of success, and it leaves a toast behind.
        StandInServer.idleMainLooperUntil(renew::isFinishing);
        assertEquals(renew.getString(R.string.label_new_password_successful), LoginActivityTest.toastText());

        // The old password is tried first. If the new one had logged in first, the later failed
        // attempt could not be told apart by the login state.
        logIn("secret1");
        StandInServer.idleMainLooperUntil(() -> "Wrong mobile number or password".equals(LoginActivityTest.toastText()));
        assertFalse(UserEntity.checkLoginState());
        logIn("newpass1");
        StandInServer.idleMainLooperUntil(UserEntity::checkLoginState);
        assertTrue(UserEntity.checkLoginState());
    }

    @Test
    public void passwordsThatDifferAreNotSent() throws Exception {
        // The intent carries the number and the preset code, so the create-password screen opens
        // without the earlier screens.
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", "13900000009")
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_CONTENT", "123456");
        CreatePasswordActivity create = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        typePasswords(create, "newpass1", "newpass2");
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(create.getString(R.string.label_password_noteq), LoginActivityTest.toastText());
        // The users array still holds only the seeded user, so nothing reached the server.
        assertEquals(1, server.state().getAsJsonArray("users").size());
        assertFalse(UserEntity.checkLoginState());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        // Type 1 with the seeded number matches the preset code, which is not what gets typed
        // below.
        ActivityController<ValidateCodeActivity> controller = validateScreen(new Intent()
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", "13900000009").putExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE", 1));
        typeCode(controller.get(), "654321");
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong verification code", LoginActivityTest.toastText());
        // A refused code starts no next screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aForwardDeleteFromTheKeyboardEmptiesTheBox() {
        ActivityController<ValidateCodeActivity> controller = validateScreen(new Intent()
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", "13900000009").putExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE", 1));
        EditText box = (EditText) ((ViewGroup) controller.get().findViewById(R.id.text_code_input)).getChildAt(0);
        box.setText("1");
        box.requestFocus();
        box.setSelection(0);
        // `deleteSurroundingText(0, 1)` removes one character after the cursor. With the cursor at
        // 0 in "1", that is a forward delete, and the length goes from 1 to 0.
        box.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(0, 1);
        assertEquals(0, box.length());
    }

    @Test
    public void afterTheCountdownTheCodeIsSentAgain() throws Exception {
        ActivityController<ValidateCodeActivity> controller = validateScreen(new Intent()
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", "13900000009").putExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE", 1));
        ValidateCodeActivity validate = controller.get();
        TextView desc = (TextView) validate.findViewById(R.id.text_vcode_desc);
        // Skips the wait: one second of the countdown is left.
        Field seconds = ValidateCodeActivity.class.getDeclaredField("countdownSeconds");
        seconds.setAccessible(true);
        seconds.setInt(validate, 1);
        // Once the countdown runs out, the description turns into the re-request label and becomes
        // the clickable resend action.
        StandInServer.idleMainLooperUntil(() -> desc.getText().toString().equals(validate.getString(R.string.label_reget)));
        assertEquals(validate.getString(R.string.label_reget), desc.getText().toString());
        EditText firstBox = (EditText) ((ViewGroup) validate.findViewById(R.id.text_code_input)).getChildAt(0);
        // A digit is left in the first box so the test can see whether a resend clears the input.
        firstBox.setText("1");

        // A resend empties the boxes and restarts the countdown, which then shows 59 seconds left.
        desc.performClick();
        StandInServer.idleMainLooperUntil(() -> firstBox.length() == 0);
        assertEquals(0, firstBox.length());
        StandInServer.idleMainLooperUntil(() -> desc.getText().toString().equals(validate.getString(R.string.format_validate_alert, 59)));
        assertEquals(validate.getString(R.string.format_validate_alert, 59), desc.getText().toString());
        // The code is read from server state after the resend, so the code that was last issued is
        // the one typed.
        typeCode(validate, code("13900000009/1"));
        assertEquals(CreatePasswordActivity.class.getName(), nextStarted(validate).getComponent().getClassName());
    }

    /** From the login screen's link: the number, then the code screen it opens. */
    private ValidateCodeActivity sendCode(int link, Class<? extends RegisterActivity> screen, String mobile) throws Exception {
        // Clicking the link starts the register or forgot-password screen.
        // `getNextStartedActivity` consumes that intent, so it is read only once.
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The bound on `screen` lets this one helper build both the register screen and the
        // forgot-password screen with the login screen's own intent.
        RegisterActivity register = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) register.findViewById(R.id.input_text_mobile)).setText(mobile);
        register.findViewById(R.id.action_next).performClick();
        Intent next = nextStarted(register);
        assertEquals(ValidateCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code screen goes through `validateScreen`, so `tearDown` destroys it.
        return validateScreen(next).get();
    }

    /** The code screen, destroyed after the test so that its countdown timer stops. */
    private ActivityController<ValidateCodeActivity> validateScreen(Intent intent) {
        validateScreens.add(Robolectric.buildActivity(ValidateCodeActivity.class, intent).setup());
        // Returns the controller just added, which is the last element of the list.
        return validateScreens.get(validateScreens.size() - 1);
    }

    private String code(String key) {
        // A key the server never issued makes `getAsJsonObject` return null, and the chained `get`
        // then fails the test with an exception.
        return server.state().getAsJsonObject("verifyCodes").getAsJsonObject(key).get("code").getAsString();
    }

    /**
     * Puts one digit into each child box by index, so the code must have no more digits than the
     * container has boxes.
     */
    private static void typeCode(Activity activity, String code) {
        ViewGroup boxes = (ViewGroup) activity.findViewById(R.id.text_code_input);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }

    private static void typePasswords(Activity activity, String password, String again) {
        ((EditText) activity.findViewById(R.id.input_text_password)).setText(password);
        ((EditText) activity.findViewById(R.id.input_text_con_password)).setText(again);
        // Both fields are filled before the single confirm click, which is what lets the screen
        // compare them.
        activity.findViewById(R.id.action_determine).performClick();
    }

    /**
     * Uses the number of seeded user 7 with whatever password is given.
     */
    private void logIn(String password) {
        ((EditText) login.findViewById(R.id.input_text_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.input_text_password)).setText(password);
        login.findViewById(R.id.action_login).performClick();
    }

    /**
     * `getNextStartedActivity` removes the intent it returns, so the poll stores it in a
     * one-element array. The lambda can write to that array even though it cannot assign a local
     * variable.
     */
    private static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        StandInServer.idleMainLooperUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

}

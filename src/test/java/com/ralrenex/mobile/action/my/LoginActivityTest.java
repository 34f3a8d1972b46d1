package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.VerificationCodeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StandInServer server;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Token "t1" starts bound to 0, and a successful login binds it to that user's id, 7 or 8.
        server = StandInServer.shared("{\"tokens\":{\"t1\":0},\"users\":["
                + "{\"id\":7,\"phone\":\"13800000001\",\"password\":\"secret1\",\"nickname\":\"One\",\"login\":\"80001\"},"
                + "{\"id\":8,\"phone\":\"13800000002\",\"password\":\"secret2\",\"nickname\":\"Two\",\"login\":\"80002\",\"smsCheck\":true}]}");
        UserEntity.setDeviceToken("t1");
        UserEntity.setLoginState(false);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void theRightPasswordStoresTheUserAndTheLoginState() throws Exception {
        logIn("13800000001", "secret1");
        StandInServer.idleMainLooperUntil(UserEntity::checkLoginState);

        assertTrue(UserEntity.checkLoginState());
        assertEquals("One", UserEntity.getUserData().scrrenname);
        // The user's "login" value from the server is stored as the current MT4 value.
        assertEquals("80001", UserEntity.getCurrentMt4());
        assertEquals(7, server.tokens().get("t1").getAsInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        logIn("13800000001", "secret9");
        // Any toast ends the wait, since the refusal is shown only as a toast.
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong mobile number or password", toastText());
        assertFalse(UserEntity.checkLoginState());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void whenTheServerAsksTheSmsCodeFromTheDialogCompletesTheLogin() throws Exception {
        logIn("13800000002", "secret2");
        // For the smsCheck user the password alone does not log in. A dialog tagged with the
        // class's simple name appears instead.
        StandInServer.idleMainLooperUntil(() -> dialog() != null);
        assertFalse(UserEntity.checkLoginState());
        Dialog window = dialog().getDialog();
        // The dialog shows the mobile with its middle four digits masked.
        assertTrue(((TextView) window.findViewById(R.id.text_vcode_desc)).getText().toString().contains("138****0002"));

        window.findViewById(R.id.action_get_validate_code).performClick();
        View countdown = window.findViewById(R.id.action_get_countdown);
        StandInServer.idleMainLooperUntil(() -> countdown.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The server keeps issued codes under the mobile joined with "/16", and the test reads the
        // sent code straight from that state.
        String code = server.state().getAsJsonObject("verifyCodes").getAsJsonObject("13800000002/16").get("code").getAsString();
        ((EditText) window.findViewById(R.id.edit_vcode_input)).setText(code);
        window.findViewById(R.id.action_carry_login).performClick();
        StandInServer.idleMainLooperUntil(UserEntity::checkLoginState);

        assertTrue(UserEntity.checkLoginState());
        assertEquals("Two", UserEntity.getUserData().scrrenname);
        assertEquals(8, server.tokens().get("t1").getAsInt());
    }

    private void logIn(String mobile, String password) {
        ((EditText) activity.findViewById(R.id.input_text_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.input_text_password)).setText(password);
        activity.findViewById(R.id.action_login).performClick();
    }

    private DialogFragment dialog() {
        // The cast fails if the fragment under this tag is of another class.
        return (VerificationCodeDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(VerificationCodeDialog.class.getSimpleName());
    }

    static String toastText() {
        // This returns null when no toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}

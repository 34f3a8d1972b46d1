/*
 * Tests two paths in Utils that lead to LoginActivity. isLogined returns the state set with
 * UserEntity.setLoginState and, when logged out, starts LoginActivity from the application.
 * sendReloginBroadcast starts LoginActivity unless one has been set up and not yet destroyed.
 */
package com.ralrenex.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.entitys.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void isLoginedOpensTheLoginScreenOnlyWhenLoggedOut() {
        UserEntity.setLoginState(false);
        assertFalse(Utils.isLogined(app));
        // getNextStartedActivity takes the intent off the recorded queue, so the null check below
        // only sees a start made after this point.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());

        UserEntity.setLoginState(true);
        assertTrue(Utils.isLogined(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theReloginBroadcastOpensTheLoginScreenUnlessItIsOpen() {
        Utils.sendReloginBroadcast(app);
        // Idling runs whatever the broadcast queued on the main looper before the test looks for a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());

        // setup takes the activity through create, start and resume, so it is open when the next
        // broadcast goes out.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Utils.sendReloginBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        login.pause().stop().destroy();
        Utils.sendReloginBroadcast(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

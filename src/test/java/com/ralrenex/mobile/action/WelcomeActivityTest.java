package com.ralrenex.mobile.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared("{\"tokens\":{}}");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstStartStoresTheTokenAndTheGuidesLastPageOpensTheMainScreen() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        StandInServer.idleMainLooperUntil(() -> UserEntity.getDeviceToken() != null);

        String token = UserEntity.getDeviceToken();
        assertTrue(server.tokens().has(token));
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pages);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, enterButton(activity, R.drawable.guide1).getVisibility());

        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(activity.getMainLooper()).idle();
        View enter = enterButton(activity, R.drawable.guide4);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalrenexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.ralrenex.mobile.FIRSTSTART_1", true));
        Robolectric.buildActivity(RalrenexActivity.class, next).setup();
    }

    @Test
    public void laterStartsKeepTheTokenAndOpenTheMainScreen() {
        UserEntity.setDeviceToken("kept");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.ralrenex.mobile.FIRSTSTART_1", false).apply();

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(RalrenexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("kept", UserEntity.getDeviceToken());
        assertEquals(0, server.tokens().size());
    }

    private static View enterButton(WelcomeActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("guide.page") == page) {
                return fragment.getView().findViewById(R.id.action_immediately);
            }
        }
        throw new AssertionError("no guide page " + page);
    }
}

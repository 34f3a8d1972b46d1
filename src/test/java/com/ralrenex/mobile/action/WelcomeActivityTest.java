/*
 * Robolectric tests of the welcome screen's two start paths, both against a server seeded from the
 * sample data file. On a first start, the screen gets a device token that the server records and
 * shows the guide pager, whose enter button stays hidden until the last page. That button opens
 * the main screen and stores the first-start flag as false. The test then checks each main tab in
 * turn, and waits for all tabs' answers so none of them lands in the next test. On a later start,
 * with a kept token and the flag already false, the screen goes straight to the main screen and
 * asks the server for no token.
 */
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
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.follow.RankingFragment;
import com.ralrenex.mobile.action.home.HomeFragment;
import com.ralrenex.mobile.action.quotes.QuotesManagerFragment;
import com.ralrenex.mobile.action.square.SocietyTabFragment;
import com.ralrenex.mobile.action.trade.TradeTabFragment;
import com.ralrenex.mobile.entitys.UserEntity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * TAB_BUTTONS and TABS pair up by index: checking the i-th button must make visible the
     * fragment tagged with the i-th class's name, so both arrays must keep the same order.
     */
    private static final int[] TAB_BUTTONS = {R.id.toolbar_action_home, R.id.toolbar_action_quotes,
            R.id.toolbar_action_ranking, R.id.toolbar_action_trade, R.id.toolbar_action_society};
    private static final Class<?>[] TABS = {HomeFragment.class, QuotesManagerFragment.class,
            RankingFragment.class, TradeTabFragment.class, SocietyTabFragment.class};

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The start runs on the sample data that the start command serves.
        server = StandInServer.shared(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        // The storage permission is granted before any screen is built, so both tests start with
        // it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstStartStoresTheTokenAndTheGuidesLastPageOpensTheMainScreenWithEachTab() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The token is stored only after the server's answer, which runs on the main looper, so
        // the test idles until it appears rather than reading it right after setup.
        StandInServer.idleMainLooperUntil(() -> UserEntity.getDeviceToken() != null);

        String token = UserEntity.getDeviceToken();
        // tokens() is the server's own record, so has(token) shows the token the screen stored is
        // the one this server issued.
        assertTrue(server.tokens().has(token));
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pages);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The first guide page's enter button is hidden.
        assertEquals(View.GONE, enterButton(activity, R.drawable.guide1).getVisibility());

        // Passing false jumps to the last page without animation; idling then runs the page
        // change's queued work, so that page's fragment and its button exist.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(activity.getMainLooper()).idle();
        View enter = enterButton(activity, R.drawable.guide4);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();

        // getNextStartedActivity returns the intent the click started, and it is reused below so
        // the main screen starts with exactly what the welcome screen asked for.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalrenexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The default true means a missing key fails the check, so the flag must have been written
        // as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.ralrenex.mobile.FIRSTSTART_1", true));
        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.ralrenex_tab_bar);
        for (int i = 0; i < TABS.length; i++) {
            tabs.check(TAB_BUTTONS[i]);
            String tag = TABS[i].getName();
            // The tab's fragment appears through queued fragment transactions, so the test idles
            // until the fragment found by its class-name tag is visible.
            StandInServer.idleMainLooperUntil(() -> {
                Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tag);
                return tab != null && tab.isVisible();
            });
            assertTrue(tag, main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
        // Every tab the loop opened has sent requests; the test waits for all their answers so
        // none of them runs inside the next test.
        Screens.awaitMain(main);
    }

    @Test
    public void laterStartsKeepTheTokenAndOpenTheMainScreen() {
        UserEntity.setDeviceToken("kept");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.ralrenex.mobile.FIRSTSTART_1", false).apply();

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // No wait is needed: the redirect to the main screen is recorded during setup.
        assertEquals(RalrenexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("kept", UserEntity.getDeviceToken());
        // Zero tokens on the server shows that a later start requested no new token.
        assertEquals(0, server.tokens().size());
    }

    /**
     * Finds the guide page whose "guide.page" argument equals the given drawable id; if no page
     * matches, an AssertionError names the page.
     */
    private static View enterButton(WelcomeActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("guide.page") == page) {
                return fragment.getView().findViewById(R.id.action_immediately);
            }
        }
        throw new AssertionError("no guide page " + page);
    }
}

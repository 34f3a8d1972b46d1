/*
 * Tests for the share record screen. A shared JSON seed gives user 1 a share record, and the app's
 * `UserEntity` is set up as logged in with the device token bound to that user. `open` builds the
 * screen and waits until the profit chart has data. The tests then read the text views, the
 * chart's points and x-axis labels, the share popup's bundle, and the WeChat SDK log lines.
 */
package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.entitys.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Logs user 1 in, as the app stores it, with the device token bound to it on the server. */
    static StandInServer logIn(String json) throws Exception {
        // The server is seeded first, and then the app side is set to the matching user and token.
        StandInServer server = StandInServer.shared(json);
        UserEntity.setDeviceToken("tok1");
        UserEntity user = new UserEntity();
        user.id = 1;
        user.mobile = "13800000001";
        // The user data is saved before the login flag is set, so the app never sees a logged-in
        // state without a user.
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        // The share record is keyed by the user's number. It holds totals with three decimals and
        // seven monthly profits, 01 to 07.
        logIn("{\"tokens\":{\"tok1\":1},\"users\":[{\"id\":1,\"phone\":\"13800000001\",\"uniqueCode\":\"u1\",\"nickname\":\"Lee\","
                + "\"intro\":\"Trend trader\",\"userImg\":\"lee.png\",\"balance\":\"0\"}],\"shareRecords\":{\"13800000001\":{"
                + "\"allProfit\":\"2450.378\",\"allVolume\":\"86.5\",\"winRate\":\"64.213\",\"threeMonthsProfit\":{\"year\":["
                + "{\"times\":\"01\",\"profit\":\"1\"},{\"times\":\"02\",\"profit\":\"2\"},{\"times\":\"03\",\"profit\":\"3\"},"
                + "{\"times\":\"04\",\"profit\":\"4\"},{\"times\":\"05\",\"profit\":\"5\"},{\"times\":\"06\",\"profit\":\"6\"},"
                + "{\"times\":\"07\",\"profit\":\"7.5\"}]}}}}");
    }

    @Test
    public void recordShowsTheServersFiguresAndThinsTheIncomeTrend() throws Exception {
        ShareActivity activity = open();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart_profit_history);
        StandInServer.idleMainLooperUntil(() -> chart.getData() != null);

        // 2450.378 is shown as 2450.37: the figure is cut to two decimals, not rounded, since
        // rounding would give 2450.38.
        assertEquals("2450.37 USD", text(activity, R.id.text_show_profit));
        // 64.213 is cut to 64.21, with a line break before the label.
        assertEquals("64.21%\nWin rate", text(activity, R.id.text_show_win_probability));
        // 86.5 is padded to two decimals, giving 86.50.
        assertEquals("86.50\nLots traded", text(activity, R.id.text_show_follow_sell));
        assertEquals("Lee", text(activity, R.id.text_show_screenname));
        assertEquals("Trend trader", text(activity, R.id.text_show_signature));
        // Seven months are thinned to four points, the last month always kept.
        LineDataSet points = (LineDataSet) chart.getData().getDataSetByIndex(0);
        // Of the seven months, 01, 02 and 06 are dropped.
        String[] months = {"03", "04", "05", "07"};
        float[] profits = {3, 4, 5, 7.5f};
        assertEquals(months.length, points.getEntryCount());
        for (int i = 0; i < months.length; i++) {
            // The x-axis formatter turns each point index back into its month label.
            assertEquals(months[i], chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
            // A delta of zero is used because these profits, 3, 4, 5 and 7.5, are exact in float.
            assertEquals(profits[i], points.getEntryForIndex(i).getY(), 0f);
        }
    }

    @Test
    public void shareButtonHandsAWebpageRequestToWeChat() throws Exception {
        ShareActivity activity = open();
        activity.findViewById(R.id.action_powerful_signal).performClick();
        // The share sheet is a popup window, so it is fetched from the application shadow rather
        // than from the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The link names the user by the share code, and carries neither the number nor the device token.
        assertEquals("http://m.host.example/setting-share.html?uniqueCode=u1",
                ((Bundle) Screens.field(popup, "bundle")).getString("com.ralrenex.mobile.KEY_EXTRA_DATA"));

        // Clearing the log means only the lines written by the following click are scanned.
        ShadowLog.clear();
        popup.getContentView().findViewById(R.id.action_share_wx).performClick();

        // The sheet closes once the SDK has the request; without the WeChat app the SDK refuses it.
        assertFalse(popup.isShowing());
        // `handed` is ORed over every log item under the SDK tag, so any single line that starts
        // with "sendReq" is enough.
        boolean handed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            handed |= item.msg.startsWith("sendReq");
        }
        assertTrue(handed);
    }

    /** The record, once it has the server's figures. */
    private static ShareActivity open() throws Exception {
        // The screen is built from `CentreTest.fromCentre`'s intent for the shared item.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, CentreTest.fromCentre(R.id.action_item_shared)).setup().get();
        LineChart chart = (LineChart) activity.findViewById(R.id.chart_profit_history);
        // Waiting for chart data means the server's answer has been applied before any test reads
        // the views.
        StandInServer.idleMainLooperUntil(() -> chart.getData() != null);
        return activity;
    }

    private static String text(ShareActivity activity, int id) {
        // Reads a view's current text as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests run CalendarManagerActivity against a shared StandInServer whose calendar
 * holds three items for day 0 and one each for days 1 and -1. Every test first idles the main
 * looper until the data page lists the three day-0 items. The tests then tap a day cell, use the
 * filter popup, or feed messages to the socket listener. The dataPage and shown helpers read the
 * list of whichever CalendarDataFragment is attached.
 */
package com.ralrenex.mobile.action.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonParser;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.adapter.home.RecyclerViewPagerAdapter;
import com.ralrenex.mobile.entitys.CalendarData;
import com.ralrenex.mobile.entitys.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerActivityTest {

    private StandInServer server;
    private CalendarManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Importance runs 4, 2, 3 over the day-0 items, and only d1 has a real actualValue
        // ("199K"), so the filter assertions can tell the items apart.
        server = StandInServer.shared("{\"tokens\":{},\"calendarData\":["
                + "{\"id\":\"d1\",\"day\":0,\"time\":\"08:30\",\"importance\":4,\"content\":\"Payrolls\",\"label\":\"United States\",\"actualValue\":\"199K\",\"value\":199},"
                + "{\"id\":\"d2\",\"day\":0,\"time\":\"09:30\",\"importance\":2,\"content\":\"Retail sales\",\"label\":\"United Kingdom\",\"actualValue\":\"--\"},"
                + "{\"id\":\"d3\",\"day\":0,\"time\":\"10:30\",\"importance\":3,\"content\":\"Rate decision\",\"label\":\"Japan\",\"actualValue\":\"--\"},"
                + "{\"id\":\"d4\",\"day\":1,\"time\":\"08:00\",\"importance\":1,\"content\":\"Other day\",\"label\":\"China\"},"
                + "{\"id\":\"d5\",\"day\":-1,\"time\":\"08:00\",\"importance\":1,\"content\":\"Other day\",\"label\":\"China\"}]}");
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before dataPage looks for them.
        activity = Robolectric.buildActivity(CalendarManagerActivity.class).setup().get();
    }

    /**
     * Returns the first attached CalendarDataFragment and fails the test with an AssertionError if
     * none is attached yet.
     */
    private CalendarDataFragment dataPage() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarDataFragment) return (CalendarDataFragment) fragment;
        }
        throw new AssertionError("no data page");
    }

    private List<String> shown() {
        RecyclerView list = (RecyclerView) dataPage().getView().findViewById(R.id.recyclerview);
        List<String> contents = new ArrayList<>();
        // Assumes the adapter is a BaseQuickAdapter holding CalendarData items, and keeps only
        // each item's content text in adapter order.
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) contents.add(((CalendarData) item).content);
        return contents;
    }

    @Test
    public void todaysDataShowsAndAnotherDayIsAskedForWhenTapped() throws Exception {
        StandInServer.idleMainLooperUntil(() -> shown().size() == 3);
        assertTrue(shown().containsAll(java.util.Arrays.asList("Payrolls", "Retail sales", "Rate decision")));

        // Tomorrow, or yesterday on a Saturday: both in the current week's row.
        int today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK) - 1;
        // Here today runs 0 for Sunday through 6 for Saturday, so on a Wednesday DAY_OF_WEEK 4
        // gives today 3 and cell 4, while on a Saturday today 6 gives cell 5.
        int cell = today < 6 ? today + 1 : today - 1;
        ViewPager weeks = (ViewPager) dataPage().getView().findViewById(R.id.calendar_page_container);
        // The test treats pager page 2 as the current week.
        RecyclerView week = ((RecyclerViewPagerAdapter) weeks.getAdapter()).getViewByPosition(2);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        week.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 480, 100);
        week.findViewHolderForAdapterPosition(cell).itemView.performClick();
        // The server holds exactly one item for day 1 and one for day -1, both named "Other day",
        // so either chosen cell leads to the same single-item list.
        StandInServer.idleMainLooperUntil(() -> shown().equals(java.util.Collections.singletonList("Other day")));
        assertEquals(java.util.Collections.singletonList("Other day"), shown());

        // The chosen day stays checked after looking at another week.
        weeks.setCurrentItem(3);
        // Paging away and back lets the test check that the checked flag stays in the week
        // adapter's data rather than being reset.
        weeks.setCurrentItem(2);
        List<?> days = ((BaseQuickAdapter) week.getAdapter()).getData();
        assertTrue(((CalendarDay) days.get(cell)).checked);
        assertTrue(!((CalendarDay) days.get(today)).checked);
    }

    @Test
    public void theFilterKeepsImportantItemsOrPublishedOnes() throws Exception {
        StandInServer.idleMainLooperUntil(() -> shown().size() == 3);
        activity.findViewById(R.id.action_filter).performClick();
        // The popup content view is looked up once and reused for the second filter round below.
        View window = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        window.findViewById(R.id.action_sign_switch).performClick();
        window.findViewById(R.id.action_affirm).performClick();
        // With the switch on, Retail sales (importance 2) drops out and only the items of
        // importance 4 and 3 remain.
        assertEquals(2, shown().size());
        assertTrue(shown().containsAll(java.util.Arrays.asList("Payrolls", "Rate decision")));

        activity.findViewById(R.id.action_filter).performClick();
        window.findViewById(R.id.action_sign_switch).performClick();
        window.findViewById(R.id.action_radio_published).performClick();
        window.findViewById(R.id.action_affirm).performClick();
        // Adding the published option keeps only Payrolls, the one item whose actualValue is not
        // "--".
        assertEquals(java.util.Collections.singletonList("Payrolls"), shown());

        // An empty label is every country, as no label is.
        dataPage().onFilterCalendarDatas(true, 0, "");
        assertEquals(java.util.Arrays.asList("Payrolls", "Rate decision"), shown());
    }

    @Test
    public void aFeedThatFailsAndConnectsAgainAsksForTheDayAgain() throws Exception {
        StandInServer.idleMainLooperUntil(() -> shown().size() == 3);
        // Screens.field walks from the activity's socketManager to its webSocket and then to that
        // socket's listener, so the test can call onMessage directly.
        WebSocket socket = (WebSocket) Screens.field(Screens.field(activity, "socketManager"), "webSocket");
        WebSocketListener listener = (WebSocketListener) Screens.field(socket, "listener");
        // The feed reports a failure, then greets again; the day has a new item meanwhile.
        listener.onMessage(socket, "{\"success\":false}");
        // The new item is added to the server state while the test holds the server's monitor.
        synchronized (server) {
            server.state().getAsJsonArray("calendarData").add(new JsonParser().parse("{\"id\":\"d6\",\"day\":0,\"time\":\"11:00\",\"importance\":1,\"content\":\"New item\",\"label\":\"China\"}"));
        }
        listener.onMessage(socket, "{\"success\":true,\"code\":\"200\",\"id\":\"again\"}");
        // Four items means the three original day-0 items plus d6, which the screen can only have
        // loaded by asking for the day again after the success message.
        StandInServer.idleMainLooperUntil(() -> shown().size() == 4);
        assertTrue(shown().contains("New item"));
    }
}

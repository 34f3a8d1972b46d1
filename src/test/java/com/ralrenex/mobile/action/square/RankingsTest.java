package com.ralrenex.mobile.action.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.BaseApplication;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.ChartEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cn.iwgang.countdownview.CountdownView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Each test starts from a fresh server state from data() and a login as user 7, so changes to the
 * server's JSON in one test do not carry over.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** 22 overall entries (user 7 ranked 5th), three of each weekly ranking, three traders. */
    private static String data() {
        // Builds user 7's trader trend: days -15 to 0 with totals 16 + day, so 16 points running
        // from 1 to 16, which the sixteen-point trend test expects to end on 16.
        StringBuilder trends = new StringBuilder();
        for (int day = -15; day <= 0; day++) {
            trends.append(day == -15 ? "" : ",").append("{\"day\":").append(day).append(",\"currentProfitTotal\":").append(16 + day).append('}');
        }
        StringBuilder charts = new StringBuilder();
        // Overall entries c1 to c22 have profit 1000 - 10 * rank, so rank 1 shows $990.00 and rank
        // 5, the only entry with userId 7, shows $950.00.
        for (int i = 1; i <= 22; i++) {
            charts.append(String.format("{\"id\":\"c%d\",\"rank\":%d,\"ranked\":true,\"nickname\":\"Trader %d\",\"profit\":%d,\"status\":3,\"viewable\":true%s},",
                    i, i, i, 1000 - i * 10, i == 5 ? ",\"userId\":7" : ""));
        }
        // The ids c1 to c3 are reused here with a category; category 1 has profits and rates 499,
        // 498 and 497, and category 2 has winning rates 89, 88 and 87.
        for (int i = 1; i <= 3; i++) {
            charts.append(String.format("{\"id\":\"c%d\",\"category\":1,\"type\":\"week\",\"rank\":%d,\"ranked\":true,\"nickname\":\"Weekly %d\",\"profit\":%d,\"rate\":\"%d\",\"trend\":1,\"status\":3,\"viewable\":true},",
                    i, i, i, 500 - i, 500 - i));
            charts.append(String.format("{\"id\":\"c%d\",\"category\":2,\"type\":\"week\",\"rank\":%d,\"ranked\":true,\"nickname\":\"Winner %d\",\"rate\":\"%d\",\"winningRate\":\"%d\",\"status\":3,\"viewable\":true},",
                    i, i, i, 90 - i, 90 - i));
        }
        // The substring drops the comma that ends the last chart entry. Users 7 and 8 are bound to
        // an account and user 9 is not; only user 7 has a chart entry, which gives the three
        // own-entry states. Trader c4 has one open order and two closed ones (one won, one lost),
        // a profit rate of 0.25 and a newest trend total of 60.
        return "{\"tokens\":{\"guest\":0,\"tk7\":7,\"tk8\":8,\"tk9\":9},"
                + "\"users\":[{\"id\":7,\"nickname\":\"Ann\"},{\"id\":8,\"nickname\":\"Bob\"},{\"id\":9,\"nickname\":\"Cy\"}],"
                + "\"bindings\":[{\"userId\":7,\"login\":\"7001\",\"brokerId\":\"1\",\"currentFlag\":1},{\"userId\":8,\"login\":\"8001\",\"brokerId\":\"1\",\"currentFlag\":1}],"
                + "\"charts\":[" + charts.substring(0, charts.length() - 1) + "],"
                + "\"traders\":{\"c4\":{\"tradeName\":\"Trader 4\",\"tradeStyle\":\"Swing\",\"brokeralias\":\"demo\",\"profitLv\":0.25,\"incomeRateAll\":300,"
                + "\"orders\":[{\"order\":\"1\",\"symbolname\":\"EURUSD\",\"cmd\":0,\"volume\":\"0.10\",\"openPrice\":\"1.1\",\"currentPrice\":\"1.2\",\"profit\":\"10.00\",\"sl\":\"0\",\"tp\":\"0\",\"openTime\":\"2026-01-01 10:00:00\"}],"
                + "\"history\":[{\"order\":\"2\",\"symbolName\":\"XAUUSD\",\"cmd\":1,\"volume\":\"1.00\",\"openPrice\":\"2000\",\"closePrice\":\"1990\",\"profit\":\"100.00\",\"openTime\":\"2026-01-01 10:00:00\",\"closeTime\":\"2026-01-02 10:00:00\",\"time\":60000},"
                + "{\"order\":\"3\",\"symbolName\":\"EURUSD\",\"cmd\":0,\"volume\":\"1.00\",\"openPrice\":\"1.10\",\"closePrice\":\"1.09\",\"profit\":\"-40.00\",\"openTime\":\"2026-01-03 10:00:00\",\"closeTime\":\"2026-01-03 12:00:00\",\"time\":60000}],"
                + "\"trends\":[{\"day\":-120,\"currentProfitTotal\":10},{\"day\":-30,\"currentProfitTotal\":40},{\"day\":0,\"currentProfitTotal\":60}]},"
                + "\"c6\":{\"tradeName\":\"Trader 6\",\"orders\":[],\"history\":[{\"order\":\"4\",\"symbolName\":\"EURUSD\",\"cmd\":0,\"volume\":\"1.00\",\"profit\":\"5.00\",\"time\":60000}],"
                + "\"trends\":[{\"day\":0,\"currentProfitTotal\":5}]},"
                + "\"c7\":{\"tradeName\":\"Trader 7\",\"orders\":[],\"history\":[{\"order\":\"5\",\"symbolName\":\"EURUSD\",\"cmd\":0,\"volume\":\"1.00\",\"profit\":\"5.00\",\"time\":60000}],"
                + "\"trends\":[" + trends + "]}}}";
    }

    /**
     * Runs before each test; the server is created before the login because the stored token has
     * to be one that the server's token table knows.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared(data());
        logIn(7, "tk7");
    }

    /** Login state as the app stores it. */
    private static void logIn(int id, String token) {
        // Token "guest" maps to id 0, and an id of 0 stores a logged-out state. The unique code
        // "u" + id is the value the share link carries, u7 for the default user.
        UserEntity user = new UserEntity();
        user.id = id;
        user.unquineCode = "u" + id;
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(id != 0);
        UserEntity.setDeviceToken(token);
    }

    /**
     * Clicking the toolbar action only queues the fragment transaction; idling the looper commits
     * it before the fragment is looked up by its class-name tag.
     */
    private static SocietyTabFragment societyTab(RalrenexActivity activity) {
        activity.findViewById(R.id.toolbar_action_society).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return (SocietyTabFragment) activity.getSupportFragmentManager().findFragmentByTag(SocietyTabFragment.class.getName());
    }

    /** The rankings page of the society tab, showing the ranking of the given radio button. */
    private static Fragment ranking(RalrenexActivity activity, int radio) {
        // Returns the first child of the rankings manager that is not hidden, which assumes the
        // manager hides the other rankings when a radio button is checked.
        SocietyTabFragment tab = societyTab(activity);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.society_views_container);
        // Page 1 of the society pager is the rankings page and page 0 the circles page, as the
        // first test checks through their titles.
        pager.setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        RankManagerFragment manager = (RankManagerFragment) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1);
        ((RadioButton) manager.getView().findViewById(radio)).setChecked(true);
        shadowOf(activity.getMainLooper()).idle();
        for (Fragment child : manager.getChildFragmentManager().getFragments()) {
            if (!child.isHidden()) return child;
        }
        throw new AssertionError("no ranking shown");
    }

    private static RecyclerView list(Fragment ranking) {
        return (RecyclerView) ranking.getView().findViewById(R.id.recyclerview);
    }

    private static BaseQuickAdapter adapter(Fragment ranking) {
        return (BaseQuickAdapter) list(ranking).getAdapter();
    }

    private static ChartEntity entry(Fragment ranking, int i) {
        return (ChartEntity) adapter(ranking).getItem(i);
    }

    private static String text(Fragment ranking, int id) {
        return ((TextView) ranking.getView().findViewById(id)).getText().toString();
    }

    /** The laid-out row of data index i (the header is adapter position 0). */
    private static View row(Fragment ranking, int i) {
        // The list has no size in a test, so it is measured and laid out at 480 by 800. After
        // scrollToPosition it is laid out again so that the holder for the scrolled-to position is
        // bound. Data index i is adapter position i + 1 because the header takes position 0.
        RecyclerView list = list(ranking);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(i + 1);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private static Fragment loaded(Fragment ranking, int rows) throws InterruptedException {
        // The assert after the wait gives a failure message with the actual row count if the wait
        // ends before the count is reached.
        StandInServer.idleMainLooperUntil(() -> adapter(ranking).getData().size() == rows);
        assertEquals(rows, adapter(ranking).getData().size());
        return ranking;
    }

    @Test
    public void theSocietyTabShowsInTheMainScreenWithCirclesAndRankings() throws Exception {
        // Checks the tab's layout: the Circles page with its square child and the My Posts child,
        // the search action and the rankings page, whose first child is the overall ranking.
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_action_society).getVisibility());
        SocietyTabFragment tab = societyTab(activity);
        assertNotNull(tab);
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.society_views_container);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        assertEquals("Circles", pages.getPageTitle(0).toString());
        assertEquals("Rankings", pages.getPageTitle(1).toString());
        SocietyCircleFragment circles = (SocietyCircleFragment) pages.getPage(0);
        // The child fragments are tagged by class name plus a number, 1 for the square and 4 for
        // the user's own posts.
        assertNotNull(circles.getChildFragmentManager().findFragmentByTag(CircleSquareFragment.class.getName() + 1));
        ((RadioButton) circles.getView().findViewById(R.id.radio_action_my_post)).setChecked(true);
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(circles.getChildFragmentManager().findFragmentByTag(MyCircleTabFragment.class.getName() + 4));

        tab.getView().findViewById(R.id.action_search).performClick();
        assertEquals(CircleSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pager.setCurrentItem(1);
        shadowOf(activity.getMainLooper()).idle();
        RankManagerFragment rankings = (RankManagerFragment) pages.getPage(1);
        assertNotNull(rankings.getChildFragmentManager().findFragmentByTag(RankOverallFragment.class.getName() + 1));
        Screens.awaitMain(activity);
    }

    @Test
    public void eachRankingListsTheServersEntriesInOrderWithThePodium() throws Exception {
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        // 18 rows: the own entry, then ranks 4 to 20 from the server's first page, whose ranks 1
        // to 3 go to the podium instead of the list.
        Fragment overall = loaded(ranking(activity, R.id.radio_action_overall_rank), 18);
        assertTrue(overall instanceof RankOverallFragment);
        assertEquals("Trader 1\n$990.00", text(overall, R.id.image_user_champion_uname));
        assertEquals("Trader 2\n$980.00", text(overall, R.id.image_user_runnerup_uname));
        assertEquals("Trader 3\n$970.00", text(overall, R.id.image_user_bronze_uname));
        // The own entry first (user 7 is 5th), then the server's entries from rank 4 on.
        assertEquals("Trader 5", entry(overall, 0).nickname);
        // The own entry's rank text is 5 and its amount is $950.00, from the userId 7 entry at
        // rank 5.
        assertEquals("5", ((TextView) row(overall, 0).findViewById(R.id.text_society_rank)).getText().toString());
        assertEquals("$950.00", ((TextView) row(overall, 0).findViewById(R.id.text_society_rate)).getText().toString());
        for (int i = 1; i < 18; i++) assertEquals(i + 3, entry(overall, i).rank);

        // The three weekly entries all go to the podium, leaving one row in the list. The podium
        // shows the profit with one decimal here ($499.0), unlike the two decimals of the overall
        // ranking.
        Fragment rate = loaded(ranking(activity, R.id.radio_action_rate_rank), 1);
        assertTrue(rate instanceof SocietyRankFragment);
        assertEquals("Weekly 1\n$499.0", text(rate, R.id.image_user_champion_uname));
        assertEquals("Weekly 3\n$497.0", text(rate, R.id.image_user_bronze_uname));
        // The countdown shows the time left to the next ranking once the list is laid out.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(((CountdownView) rate.getView().findViewById(R.id.text_rank_countdown)).getRemainTime() > 0);

        // The winning ranking shows the winning rate with a percent sign, 89% for rank 1.
        Fragment winning = loaded(ranking(activity, R.id.radio_action_winning_rank), 1);
        assertTrue(winning instanceof WinningRankFragment);
        assertEquals("Winner 1\n89%", text(winning, R.id.image_user_champion_uname));
        assertEquals("Winner 2\n88%", text(winning, R.id.image_user_runnerup_uname));
        Screens.awaitMain(activity);
    }

    @Test
    public void aShortPageEndsLoadMore() throws Exception {
        // The first page gives 18 rows; a scroll far past the end loads the second page, which has
        // only ranks 21 and 22, so 20 rows result and row 19 has rank 22.
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        Fragment overall = loaded(ranking(activity, R.id.radio_action_overall_rank), 18);
        RecyclerView list = list(overall);
        row(overall, 0);
        list.scrollBy(0, 100000);
        loaded(overall, 20);
        assertEquals(22, entry(overall, 19).rank);
        // Scrolling up and down again must not ask for a third page, because the second page was
        // shorter than a full one.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        // A load-more asks for its page at once: the page asked for is still the second.
        assertEquals(2, Screens.field(overall, "currentPage"));
        assertEquals(20, adapter(overall).getData().size());
        Screens.awaitMain(activity);
    }

    @Test
    public void aFailedPageOfTheOverallRankingLoadsOnTheNextTry() throws Exception {
        failedPageLoadsOnTheNextTry(R.id.radio_action_overall_rank);
    }

    @Test
    public void aFailedPageOfTheRateRankingLoadsOnTheNextTry() throws Exception {
        failedPageLoadsOnTheNextTry(R.id.radio_action_rate_rank);
    }

    @Test
    public void aFailedPageOfTheWinningRankingLoadsOnTheNextTry() throws Exception {
        failedPageLoadsOnTheNextTry(R.id.radio_action_winning_rank);
    }

    /** With 22 entries in each ranking, page 2 fails once; a scroll to the end then asks for it again. */
    private void failedPageLoadsOnTheNextTry(int radio) throws Exception {
        // Gives each weekly ranking 22 entries by copying its rank-3 entry to ranks 4 to 22. The
        // overall entries have no category and are skipped; they already number 22.
        JsonArray charts = server.state().getAsJsonArray("charts");
        // Iterates a deep copy because the loop adds to the same array.
        for (JsonElement each : charts.deepCopy()) {
            for (int rank = 4; rank <= 22 && each.getAsJsonObject().has("category") && each.getAsJsonObject().get("rank").getAsInt() == 3; rank++) {
                JsonObject more = each.getAsJsonObject().deepCopy();
                more.addProperty("rank", rank);
                charts.add(more);
            }
        }
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        Fragment ranking = loaded(ranking(activity, radio), 18);
        Screens.awaitRefreshed(activity);
        server.failNext("rank/bind/findChartsApp");
        // Scrolls to the end on each pass: the first scroll asks for page 2 and gets the failure,
        // and a later scroll asks again and gets ranks 21 and 22.
        StandInServer.idleMainLooperUntil(() -> {
            row(ranking, 0);
            list(ranking).scrollBy(0, 100000);
            return adapter(ranking).getData().size() == 20;
        });
        assertEquals(20, adapter(ranking).getData().size());
        Screens.awaitMain(activity);
    }

    @Test
    public void aFailedPageOfATradersHistoryLoadsOnATapOnItsRow() throws Exception {
        // Adds 19 copies of c4's first closed order, which makes 21 closed orders: a full first
        // page of 20 and a second page of one.
        JsonArray closed = server.state().getAsJsonObject("traders").getAsJsonObject("c4").getAsJsonArray("history");
        for (int i = 0; i < 19; i++) closed.add(closed.get(0).deepCopy());
        SignalSocietyShowActivity show = Robolectric.buildActivity(SignalSocietyShowActivity.class,
                new Intent(app, SignalSocietyShowActivity.class).putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "c4")).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.signal_show_views_container);
        // The trader page sets its pager adapter only once its data has arrived, so the test waits
        // for it before paging.
        StandInServer.idleMainLooperUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        shadowOf(show.getMainLooper()).idle();
        Fragment orders = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1);
        List<?> history = (List<?>) Screens.field(orders, "historyList");
        StandInServer.idleMainLooperUntil(() -> history.size() == 20);
        // The failure is queued after the first history page is in, so it hits the page-2 request
        // made when the history tab is shown. The failed load-more row shows a retry text, and a
        // tap on it must load the 21st order.
        server.failNext("rank/bind/history");
        ((RadioButton) orders.getView().findViewById(R.id.action_tab_auto_interset)).setChecked(true);
        RecyclerView list = (RecyclerView) orders.getView().findViewById(R.id.recyclerview);
        StandInServer.idleMainLooperUntil(() -> lastRow(list) != null && "Load failed, tap to retry".equals(lastRow(list).getText().toString()));
        lastRow(list).performClick();
        StandInServer.idleMainLooperUntil(() -> lastRow(list) != null && history.size() == 21);
        assertEquals(21, history.size());
        traderAnswered(show);
    }

    /** The list's last row when it is the load-more row. */
    private static TextView lastRow(RecyclerView list) {
        // A 4000-pixel-tall layout lets every row of a short list be laid out at once, so the last
        // adapter position has a holder. Returns null while that row is not a plain TextView,
        // which is how the load-more row is told apart from an order row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder end = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return end != null && end.itemView instanceof TextView ? (TextView) end.itemView : null;
    }

    @Test
    public void tappingARankedTraderOpensThePageWithItsStatementOrdersAndShare() throws Exception {
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        Fragment overall = loaded(ranking(activity, R.id.radio_action_overall_rank), 18);
        // Data index 1 is the row after the own entry, the rank-4 entry c4, so the intent has to
        // carry c4 as its id.
        row(overall, 1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignalSocietyShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("c4", page.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"));

        SignalSocietyShowActivity show = Robolectric.buildActivity(SignalSocietyShowActivity.class, page).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.signal_show_views_container);
        StandInServer.idleMainLooperUntil(() -> pager.getAdapter() != null);
        assertEquals("Trader 4", ((TextView) show.findViewById(R.id.text_signal_source)).getText().toString());
        assertEquals("#Swing", ((TextView) show.findViewById(R.id.text_signal_desc)).getText().toString());
        // Win rate 50.00% comes from one winning and one losing closed order; return rate 25.00%
        // is the profitLv of 0.25 as a percentage.
        assertEquals("50.00%\nWin rate", ((TextView) show.findViewById(R.id.text_win_probability)).getText().toString());
        assertEquals("25.00%\nReturn rate", ((TextView) show.findViewById(R.id.text_rate_probability)).getText().toString());

        // The statement: figures worked out from the two closed orders.
        Fragment statement = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0);
        RecyclerView kpis = (RecyclerView) statement.getView().findViewById(R.id.recycler_kpi_container);
        // Four statement figures come from c4's answer.
        assertEquals(4, kpis.getAdapter().getItemCount());

        // The orders: one open order, then the two closed ones on the history tab.
        pager.setCurrentItem(1);
        shadowOf(show.getMainLooper()).idle();
        Fragment orders = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1);
        RecyclerView orderList = (RecyclerView) orders.getView().findViewById(R.id.recyclerview);
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) orderList.getAdapter()).getData().size() == 1);
        // The open orders tab comes first and lists c4's single open order.
        assertEquals("EURUSD", ((com.ralrenex.mobile.entitys.TradeOrderEntity) ((BaseQuickAdapter) orderList.getAdapter()).getItem(0)).symbolName);
        ((RadioButton) orders.getView().findViewById(R.id.action_tab_auto_interset)).setChecked(true);
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) orderList.getAdapter()).getData().size() == 2);
        // The history tab lists two orders; the first row is the EURUSD order, the second in the
        // server's list.
        assertEquals("EURUSD", ((com.ralrenex.mobile.entitys.TradeHistoryEntity) ((BaseQuickAdapter) orderList.getAdapter()).getItem(0)).tradeProduct);

        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Replaces the application's private WX API field with a dynamic proxy that records each
        // sendReq request and answers true to boolean methods and null to all others, so sharing
        // runs with no messaging app installed.
        Field api = BaseApplication.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(BaseApplication.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        show.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_item_share));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.action_share_wx).performClick();
        // The link ends with the trader id, its broker alias and the logged-in user's unique code
        // u7; the description uses c4's newest trend total of 60.
        assertTrue(((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl.endsWith("tradeId=c4&brokerAlias=demo&uniqueCode=u7"));
        assertEquals("Total profit $60.00, follow the trader", sent.get(0).message.description);
        traderAnswered(show);
        Screens.awaitMain(activity);
    }

    @Test
    public void aTraderWithoutOpenOrdersShowsTheEmptyLayout() throws Exception {
        // Trader c6 has no open orders and one closed order, so its orders page must show the
        // empty layout.
        SignalSocietyShowActivity show = Robolectric.buildActivity(SignalSocietyShowActivity.class,
                new Intent(app, SignalSocietyShowActivity.class).putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "c6")).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.signal_show_views_container);
        StandInServer.idleMainLooperUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1);
        shadowOf(show.getMainLooper()).idle();
        View orders = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();
        StandInServer.idleMainLooperUntil(() -> hasText(orders, "No open orders"));
        assertTrue(hasText(orders, "No open orders"));
        traderAnswered(show);
    }

    @Test
    public void aTrendOfSixteenPointsEndsOnTheNewest() throws Exception {
        // Trader c7's trend is built in data() from 16 daily totals ending with 16, which the last
        // chart point must match.
        SignalSocietyShowActivity show = Robolectric.buildActivity(SignalSocietyShowActivity.class,
                new Intent(app, SignalSocietyShowActivity.class).putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "c7")).setup().get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.signal_show_views_container);
        StandInServer.idleMainLooperUntil(() -> pager.getAdapter() != null);
        traderAnswered(show);
        // Waits on traderAnswered before reading the chart, so the trend data is set.
        Chart chart = (Chart) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView().findViewById(R.id.recycler_income_trend);
        DataSet<?> trend = (DataSet<?>) chart.getData().getDataSetByIndex(0);
        assertEquals(16f, trend.getEntryForIndex(trend.getEntryCount() - 1).getY(), 0f);
    }

    /** The trader page's statement has its trend and its symbols, and its orders page the closed orders. */
    private static void traderAnswered(SignalSocietyShowActivity show) throws Exception {
        // Waits until both statement charts have data and the history list of the orders page is
        // non-empty, which means the page's requests have been answered.
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) show.findViewById(R.id.signal_show_views_container)).getAdapter();
        View statement = pages.getPage(0).getView();
        List<?> history = (List<?>) Screens.field(pages.getPage(1), "historyList");
        BooleanSupplier answered = () -> ((Chart) statement.findViewById(R.id.recycler_income_trend)).getData() != null
                && ((Chart) statement.findViewById(R.id.chart_product_distribute)).getData() != null && !history.isEmpty();
        StandInServer.idleMainLooperUntil(answered);
        assertTrue(answered.getAsBoolean());
    }

    private static boolean hasText(View view, String text) {
        // Walks the view tree depth first and matches a TextView's whole text, not part of it.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void theOwnEntryShowsItsStatusAndLeadsToLoginOrBinding() throws Exception {
        // Starts logged out: the guest token maps to id 0, the own entry asks for a login, and a
        // tap on it sends the re-login broadcast.
        logIn(0, "guest");
        RalrenexActivity activity = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        Fragment overall = loaded(ranking(activity, R.id.radio_action_overall_rank), 18);
        assertEquals("Please log in first", ((TextView) row(overall, 0).findViewById(R.id.text_my_rank)).getText().toString());
        row(overall, 0).performClick();
        // Reads the last broadcast sent, so that earlier broadcasts do not matter.
        assertEquals("com.sample.okhttp.ACTION_RE_LOGIN", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Logging in reloads the rankings: not bound, then bound but not ranked.
        logIn(9, "tk9");
        // User 9 has no account binding, so the own entry gets status 1, and a tap opens the
        // trading risk statement that precedes binding.
        EventBus.getDefault().post(new EventDevice(EventDevice.EventActions.ACTION_LOGIN_SUCCESS));
        StandInServer.idleMainLooperUntil(() -> entry(overall, 0).status == 1);
        assertEquals("Bind an MT4 account to be ranked", ((TextView) row(overall, 0).findViewById(R.id.text_my_rank)).getText().toString());
        row(overall, 0).performClick();
        assertEquals(TradingRiskStatementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // User 8 is bound but has no chart entry, so the own entry gets status 2 and shows as not
        // ranked.
        logIn(8, "tk8");
        EventBus.getDefault().post(new EventDevice(EventDevice.EventActions.ACTION_LOGIN_SUCCESS));
        StandInServer.idleMainLooperUntil(() -> entry(overall, 0).status == 2);
        assertEquals("Not ranked yet", ((TextView) row(overall, 0).findViewById(R.id.text_my_rank)).getText().toString());
        Screens.awaitMain(activity);
    }
}

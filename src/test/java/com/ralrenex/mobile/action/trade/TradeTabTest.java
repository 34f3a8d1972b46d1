package com.ralrenex.mobile.action.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.my.BindMt4Test;
import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.entitys.BrokerEntity;
import com.ralrenex.mobile.entitys.TradeFollowEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import stubserver.StandInServer;
import stubserver.TradeRoutes;

/**
 * The trade tab: positions over the order socket, my follows and the follow history.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTabTest {

    /**
     * Two open orders on account 80001. Order 5001 has cmd 0 and order 5002 has cmd 1, and only
     * 5002 names a followed trader.
     */
    private static final String ORDERS = "\"orders\":["
            + "{\"order\":\"5001\",\"symbolname\":\"EURUSD\",\"cmd\":0,\"type\":\"手动\",\"volume\":\"0.50\",\"openPrice\":\"1.08\",\"currentPrice\":\"1.09\",\"profit\":\"95.00\"},"
            + "{\"order\":\"5002\",\"symbolname\":\"XAUUSD\",\"cmd\":1,\"type\":\"跟随\",\"followTradeName\":\"Steady Gold\",\"volume\":\"0.10\",\"openPrice\":\"2031\",\"currentPrice\":\"2028\",\"profit\":\"30.40\"}]";
    /**
     * Closed orders 4001 to 4003. The history page lists 4001 and 4002, whose profits sum to 94.00
     * + (-64.70) = 29.30, the total it shows.
     */
    private static final String HISTORY = "\"history\":["
            + "{\"order\":\"4001\",\"symbolname\":\"GBPUSD\",\"cmd\":0,\"type\":\"跟随\",\"volume\":\"0.20\",\"profit\":\"94.00\"},"
            + "{\"order\":\"4002\",\"symbolname\":\"USDJPY\",\"cmd\":1,\"type\":\"跟随\",\"volume\":\"0.30\",\"profit\":\"-64.70\"},"
            + "{\"order\":\"4003\",\"symbolname\":\"EURUSD\",\"cmd\":0,\"type\":\"手动\",\"volume\":\"1.00\",\"profit\":\"150.00\"}]";
    /**
     * Two follows of user 1's account, one current and one cancelled. The page groups them under a
     * header each.
     */
    private static final String FOLLOWS = "\"follows\":["
            + "{\"userId\":1,\"login\":\"80001\",\"cancelled\":false,\"screenname\":\"Steady Gold\",\"volume\":\"0.3\",\"totalProfit\":\"124.4\",\"yesterdayProfit\":\"18.2\"},"
            + "{\"userId\":1,\"login\":\"80001\",\"cancelled\":true,\"screenname\":\"Tokyo Swing\",\"volume\":\"0.3\",\"totalProfit\":\"-64.7\",\"yesterdayProfit\":\"1\"}]";

    private ActivityController<RalrenexActivity> controller;
    private RalrenexActivity main;
    private StandInServer server;

    /** The test ends once the tabs have their answers; TestBaseApplication then destroys the screen, and its order socket goes. */
    @After
    public void tearDown() throws Exception {
        Screens.awaitMain(main);
    }

    /** Logged in as user 1, whose MT4 account 80001 holds the given orders; opens the main screen. */
    private void open(String orders, String follows) throws Exception {
        // The seed joins the tokens, users, brokers, binding, account and ticker parts into one
        // JSON object. The orders and follows parts are passed in so tests can swap them.
        server = StandInServer.shared("{\"tokens\":{\"t1\":1},\"users\":[{\"id\":1}]," + BindMt4Test.BROKERS
                + ",\"bindings\":[{\"userId\":1,\"login\":\"80001\",\"brokerId\":\"101\",\"currentFlag\":1}],"
                + "\"mt4Accounts\":{\"80001\":{\"balance\":\"10000.00\",\"totalProfit\":\"125.40\"," + orders + "," + HISTORY + "}},"
                + follows + "," + Screens.TICKER + "}");
        BindMt4Test.logIn();
        openTradeTab();
    }

    /** The main screen on its trade tab. */
    private void openTradeTab() {
        controller = Robolectric.buildActivity(RalrenexActivity.class).setup();
        main = controller.get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_trade);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positionsListTheAccountsOrdersAndTakePushedUpdates() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(TradeInterestFragment.class);
        List<TradeOrderEntity> shown = data(list);
        StandInServer.idleMainLooperUntil(() -> shown.size() == 2);
        assertEquals("80001", text(list, R.id.action_item_signal_sources));
        // The header shows the account's login and its totalProfit with a dollar sign.
        assertEquals("$125.40", text(list, R.id.text_show_float_result));

        // Code "030" carries a new account total and per-order profits matched by order number.
        // Order 5001 takes -12.50 but keeps its symbol.
        TradeRoutes.push(server, "80001", "030", "{\"totalProfit\":\"17.90\",\"orders\":[{\"order\":\"5001\",\"profit\":\"-12.50\"}]}");
        StandInServer.idleMainLooperUntil(() -> "-12.50".equals(TradeTabTest.<TradeOrderEntity>data(list).get(0).profit));
        assertEquals("-12.50", TradeTabTest.<TradeOrderEntity>data(list).get(0).profit);
        assertEquals("EURUSD", TradeTabTest.<TradeOrderEntity>data(list).get(0).symbolName);

        // Code "006" adds an order, which is appended after the existing two at index 2.
        TradeRoutes.push(server, "80001", "006", "{\"order\":\"5003\",\"symbolname\":\"USDCHF\",\"type\":\"手动\",\"volume\":\"1\",\"profit\":\"2\"}");
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 3);
        assertEquals("USDCHF", TradeTabTest.<TradeOrderEntity>data(list).get(2).symbolName);

        // Under a filter a push changes the orders, and the list shown follows the filter.
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_follow_interset);
        TradeRoutes.push(server, "80001", "006", "{\"order\":\"5004\",\"symbolname\":\"GBPUSD\",\"type\":\"手动\",\"volume\":\"1\",\"profit\":\"3\"}");
        // Code "007" removes order 5002. With the follow filter on, the shown list then empties,
        // while the full list has gained 5004 and lost 5002.
        TradeRoutes.push(server, "80001", "007", "{\"order\":\"5002\"}");
        StandInServer.idleMainLooperUntil(() -> data(list).isEmpty());
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_all_order);
        List<TradeOrderEntity> all = data(list);
        assertEquals("5001 5003 5004", all.get(0).orderNumber + " " + all.get(1).orderNumber + " " + all.get(2).orderNumber);
        Screens.awaitRefreshed(main);

        // Opened again, the positions show the account's pushed figures.
        controller.pause().stop().destroy();
        openTradeTab();
        RecyclerView again = list(TradeInterestFragment.class);
        StandInServer.idleMainLooperUntil(() -> "$17.90".equals(text(again, R.id.text_show_float_result)));
        assertEquals("$17.90", text(again, R.id.text_show_float_result));
    }

    @Test
    public void afterALoginFromTheTradeTabTheAccountShowsWithoutATabSwitch() throws Exception {
        // Token t1 maps to user 0 until the login, and the user has a phone and password to log in
        // with.
        StandInServer.shared("{\"tokens\":{\"t1\":0},\"users\":[{\"id\":1,\"phone\":\"13800000001\",\"password\":\"secret1\"}]," + BindMt4Test.BROKERS
                + ",\"bindings\":[{\"userId\":1,\"login\":\"80001\",\"brokerId\":\"101\",\"currentFlag\":1}],"
                + "\"mt4Accounts\":{\"80001\":{\"balance\":\"10000.00\",\"totalProfit\":\"125.40\"," + ORDERS + "," + HISTORY + "}}," + FOLLOWS + "," + Screens.TICKER + "}");
        UserEntity.setDeviceToken("t1");
        UserEntity.setLoginState(false);
        controller = Robolectric.buildActivity(RalrenexActivity.class).setup();
        main = controller.get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.ralrenex_tab_bar);
        tabs.check(R.id.toolbar_action_trade);
        shadowOf(Looper.getMainLooper()).idle();
        // The trade tab sends a logged-out user to LoginActivity. The main screen is stopped while
        // the login screen built from that started intent is in front.
        controller.pause().stop();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) login.get().findViewById(R.id.input_text_mobile)).setText("13800000001");
        ((EditText) login.get().findViewById(R.id.input_text_password)).setText("secret1");
        login.get().findViewById(R.id.action_login).performClick();
        StandInServer.idleMainLooperUntil(login.get()::isFinishing);
        login.pause().stop().destroy();
        // Coming back from a finished login, the main screen restarts still on the trade tab, and
        // the positions must load without a tab switch.
        controller.restart().resume();

        RecyclerView list = list(TradeInterestFragment.class);
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2);
        assertEquals("80001", text(list, R.id.action_item_signal_sources));
    }

    @Test
    public void underAFilterATapOpensTheRowThatIsShown() throws Exception {
        // Only order 5002's open price gets a leading dollar sign.
        open(ORDERS.replace("\"openPrice\":\"2031\"", "\"openPrice\":\"$2031\""), FOLLOWS);
        RecyclerView list = list(TradeInterestFragment.class);
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2);
        layout(list);
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_follow_interset);
        List<TradeOrderEntity> followed = data(list);
        // Under the follow filter only order 5002 is left, at data index 0, which is adapter
        // position 1 below the header.
        assertEquals("5002", followed.get(0).orderNumber);

        layout(list);
        // A price that comes with its dollar sign shows as it is.
        assertEquals("$2031", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.text_show_open_price)).getText().toString());
        // Row 0 is the account header.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_above).performClick();
        // The tap expands that row by setting isExpaned on the entity itself.
        assertTrue(followed.get(0).isExpaned);
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_all_order);
        // After switching back to all orders, the entity at index 0 is not expanded.
        assertFalse(TradeTabTest.<TradeOrderEntity>data(list).get(0).isExpaned);
    }

    @Test
    public void withNoAccountFlaggedCurrentThePositionsShowTheFirst() throws Exception {
        // The only binding has currentFlag 0, so no account is flagged current.
        server = StandInServer.shared("{\"tokens\":{\"t1\":1},\"users\":[{\"id\":1}]," + BindMt4Test.BROKERS
                + ",\"bindings\":[{\"userId\":1,\"login\":\"80001\",\"brokerId\":\"101\",\"currentFlag\":0}],"
                + "\"mt4Accounts\":{\"80001\":{\"balance\":\"10000.00\",\"totalProfit\":\"125.40\"," + ORDERS + "," + HISTORY + "}}," + FOLLOWS + "," + Screens.TICKER + "}");
        BindMt4Test.logIn();
        openTradeTab();
        RecyclerView list = list(TradeInterestFragment.class);
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2);
        assertEquals("80001", text(list, R.id.action_item_signal_sources));
        // The page still selects the first broker account, marked checked in its brokers field.
        assertTrue(((List<BrokerEntity>) Screens.field(page(TradeInterestFragment.class), "brokers")).get(0).checked);
    }

    @Test
    public void anAccountWithoutOrdersLeadsToTheRankingTab() throws Exception {
        open("\"orders\":[]", FOLLOWS);
        RecyclerView list = list(TradeInterestFragment.class);
        String placeOrder = main.getString(R.string.label_place_order);
        // With no orders, the list shows a place-order action instead of positions.
        StandInServer.idleMainLooperUntil(() -> placeOrder.equals(text(list, R.id.action_item_goto)));

        list.findViewById(R.id.action_item_goto).performClick();
        // The action switches the main tab bar to ranking, and that switch happens asynchronously.
        StandInServer.idleMainLooperUntil(() -> ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).getCheckedRadioButtonId() == R.id.toolbar_action_ranking);
        assertEquals(R.id.toolbar_action_ranking, ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).getCheckedRadioButtonId());
    }

    @Test
    public void myFollowsListTheCurrentAndTheCancelledFollows() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(TradeFollowFragment.class);
        // Four items: a following header, "Steady Gold", a cancelled header and "Tokyo Swing". The
        // headers carry mTabname and the follows carry screenname.
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 4);

        List<TradeFollowEntity> rows = data(list);
        assertEquals(main.getString(R.string.label_following), rows.get(0).mTabname);
        assertEquals("Steady Gold", rows.get(1).screenname);
        assertEquals(main.getString(R.string.label_canceled), rows.get(2).mTabname);
        assertEquals("Tokyo Swing", rows.get(3).screenname);
        layout(list);
        // Yesterday's profit of "18.2" is shown with two decimals, as "18.20", through the price
        // format.
        assertEquals(main.getString(R.string.format_label_price, "18.20"), ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.text_show_profit_yesterday)).getText().toString());

        // Left and come back to with My follows shown: the follows are loaded once, not twice.
        Screens.awaitMain(main);
        ((ViewPager) main.findViewById(R.id.must_views_container)).setCurrentItem(1, false);
        // The history asks for its statistics again on resume: emptied, tearDown waits for them.
        ((TextView) Screens.field(page(HistoryFragment.class), "allProfitText")).setText("");
        controller.pause().stop().start().resume();
        Screens.awaitRefreshed(main);
        // Still four items after the resume, so a second load did not append the follows again.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutABoundAccountMyFollowsOfferTheBinding() throws Exception {
        StandInServer.shared("{\"tokens\":{\"t1\":1},\"users\":[{\"id\":1}],\"bindings\":[]," + FOLLOWS + "," + Screens.TICKER + "}");
        BindMt4Test.logIn();
        controller = Robolectric.buildActivity(RalrenexActivity.class).setup();
        main = controller.get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_trade);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(TradeFollowFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 4);

        TradeFollowEntity empty = (TradeFollowEntity) data(list).get(1);
        // The row at index 1 is a follow entity of item type 11 that asks for an account to be
        // bound.
        assertEquals(11, empty.itemType);
        assertTrue(empty.isNeedBindMt4);
        layout(list);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.action_item_goto).performClick();
        // Its goto action starts the trading risk statement, the first step of binding.
        assertEquals(TradingRiskStatementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFollowsAnswerThatNeverArrivesEndsTheRefresh() throws Exception {
        // "follows" is no list: the server fails on it and drops the connection.
        open(ORDERS, "\"follows\":\"broken\"");
        MustRefreshLayout refresh = (MustRefreshLayout) page(TradeFollowFragment.class).getView().findViewById(R.id.easyrefreshlayout);
        // The page starts refreshing on open, and the refresh must end even though the answer
        // never arrives.
        assertTrue(refresh.isRefreshing());
        StandInServer.idleMainLooperUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void historyShowsTheStatisticsAndTheFollowerOrdersWhoseRowsStayOpen() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(HistoryFragment.class);
        // The wait requires both the two follower rows and the statistics total, because they come
        // from separate answers.
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2 && main.getString(R.string.format_label_price, "29.30").equals(text(list, R.id.text_show_float_result)));
        assertEquals(main.getString(R.string.format_label_price, "29.30"), text(list, R.id.text_show_float_result));
        assertEquals("4001", ((TradeOrderEntity) data(list).get(0)).orderNumber);
        assertEquals("4002", ((TradeOrderEntity) data(list).get(1)).orderNumber);

        layout(list);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_above).performClick();
        // A full rebind after the tap must keep the row open.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(View.VISIBLE, content(list).getVisibility());
        // A rebind of just that row must keep it open as well.
        list.getAdapter().notifyItemChanged(1);
        assertEquals(View.VISIBLE, content(list).getVisibility());
    }

    /** The open part of the second row once its animation has run (a collapsed one is gone). */
    private static View content(RecyclerView list) {
        // One idle second lets the expand or collapse animation finish before the content's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_content);
    }

    private Fragment page(Class<? extends Fragment> type) {
        // The trade tab fragment is registered under its class name. Each page is an instance of
        // its own fragment class among the tab's children, and a missing page fails the test.
        TradeTabFragment tab = (TradeTabFragment) main.getSupportFragmentManager().findFragmentByTag(TradeTabFragment.class.getName());
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page;
        }
        throw new AssertionError("no page " + type);
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        return (RecyclerView) page(type).getView().findViewById(R.id.recyclerview);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    /** The screen's own layout pass. */
    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int id) {
        layout(list);
        // Returns the text of the first view with this id under the list, which for the header ids
        // is the header row's view, or null if no such view is bound.
        View view = list.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}

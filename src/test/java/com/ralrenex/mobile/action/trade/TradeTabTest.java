package com.ralrenex.mobile.action.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.my.BindMt4Test;
import com.ralrenex.mobile.action.my.TradingRiskStatementActivity;
import com.ralrenex.mobile.entitys.TradeFollowEntity;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StandInServer;
import stubserver.TradeRoutes;

/**
 * The trade tab: positions over the order socket, my follows and the follow history.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTabTest {

    private static final String ORDERS = "\"orders\":["
            + "{\"order\":\"5001\",\"symbolname\":\"EURUSD\",\"cmd\":0,\"type\":\"手动\",\"volume\":\"0.50\",\"openPrice\":\"1.08\",\"currentPrice\":\"1.09\",\"profit\":\"95.00\"},"
            + "{\"order\":\"5002\",\"symbolname\":\"XAUUSD\",\"cmd\":1,\"type\":\"跟随\",\"followTradeName\":\"Steady Gold\",\"volume\":\"0.10\",\"openPrice\":\"2031\",\"currentPrice\":\"2028\",\"profit\":\"30.40\"}]";
    private static final String HISTORY = "\"history\":["
            + "{\"order\":\"4001\",\"symbolname\":\"GBPUSD\",\"cmd\":0,\"type\":\"跟随\",\"volume\":\"0.20\",\"profit\":\"94.00\"},"
            + "{\"order\":\"4002\",\"symbolname\":\"USDJPY\",\"cmd\":1,\"type\":\"跟随\",\"volume\":\"0.30\",\"profit\":\"-64.70\"},"
            + "{\"order\":\"4003\",\"symbolname\":\"EURUSD\",\"cmd\":0,\"type\":\"手动\",\"volume\":\"1.00\",\"profit\":\"150.00\"}]";
    private static final String FOLLOWS = "\"follows\":["
            + "{\"userId\":1,\"login\":\"80001\",\"cancelled\":false,\"screenname\":\"Steady Gold\",\"volume\":\"0.3\",\"totalProfit\":\"124.4\",\"yesterdayProfit\":\"18.2\"},"
            + "{\"userId\":1,\"login\":\"80001\",\"cancelled\":true,\"screenname\":\"Tokyo Swing\",\"volume\":\"0.3\",\"totalProfit\":\"-64.7\",\"yesterdayProfit\":\"1\"}]";

    private ActivityController<RalrenexActivity> controller;
    private RalrenexActivity main;

    /** The test ends once the tabs have their answers; TestBaseApplication then destroys the screen, and its order socket goes. */
    @After
    public void tearDown() throws Exception {
        Screens.awaitMain(main);
    }

    /** Logged in as user 1, whose MT4 account 80001 holds the given orders; opens the main screen. */
    private void open(String orders, String follows) throws Exception {
        StandInServer.shared("{\"tokens\":{\"t1\":1}," + BindMt4Test.BROKERS
                + ",\"bindings\":[{\"userId\":1,\"login\":\"80001\",\"brokerId\":\"101\",\"currentFlag\":1}],"
                + "\"mt4Accounts\":{\"80001\":{\"balance\":\"10000.00\",\"totalProfit\":\"125.40\"," + orders + "," + HISTORY + "}},"
                + follows + "," + Screens.TICKER + "}");
        BindMt4Test.logIn();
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
        assertEquals("$125.40", text(list, R.id.text_show_float_result));

        TradeRoutes.push("80001", "030", "{\"orders\":[{\"order\":\"5001\",\"profit\":\"-12.50\"}]}");
        StandInServer.idleMainLooperUntil(() -> "-12.50".equals(TradeTabTest.<TradeOrderEntity>data(list).get(0).profit));
        assertEquals("-12.50", TradeTabTest.<TradeOrderEntity>data(list).get(0).profit);
        assertEquals("EURUSD", TradeTabTest.<TradeOrderEntity>data(list).get(0).symbolName);

        TradeRoutes.push("80001", "006", "{\"order\":\"5003\",\"symbolname\":\"USDCHF\",\"type\":\"手动\",\"volume\":\"1\",\"profit\":\"2\"}");
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 3);
        assertEquals("USDCHF", TradeTabTest.<TradeOrderEntity>data(list).get(2).symbolName);
    }

    @Test
    public void underAFilterATapOpensTheRowThatIsShown() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(TradeInterestFragment.class);
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2);
        layout(list);
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_follow_interset);
        List<TradeOrderEntity> followed = data(list);
        assertEquals("5002", followed.get(0).orderNumber);

        layout(list);
        // Row 0 is the account header.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_above).performClick();
        assertTrue(followed.get(0).isExpaned);
        ((RadioGroup) list.findViewById(R.id.action_rob_tabs)).check(R.id.action_tab_all_order);
        assertFalse(TradeTabTest.<TradeOrderEntity>data(list).get(0).isExpaned);
    }

    @Test
    public void anAccountWithoutOrdersLeadsToTheRankingTab() throws Exception {
        open("\"orders\":[]", FOLLOWS);
        RecyclerView list = list(TradeInterestFragment.class);
        String placeOrder = main.getString(R.string.label_place_order);
        StandInServer.idleMainLooperUntil(() -> placeOrder.equals(text(list, R.id.action_item_goto)));

        list.findViewById(R.id.action_item_goto).performClick();
        StandInServer.idleMainLooperUntil(() -> ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).getCheckedRadioButtonId() == R.id.toolbar_action_ranking);
        assertEquals(R.id.toolbar_action_ranking, ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).getCheckedRadioButtonId());
    }

    @Test
    public void myFollowsListTheCurrentAndTheCancelledFollows() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(TradeFollowFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 4);

        List<TradeFollowEntity> rows = data(list);
        assertEquals(main.getString(R.string.label_following), rows.get(0).mTabname);
        assertEquals("Steady Gold", rows.get(1).screenname);
        assertEquals(main.getString(R.string.label_canceled), rows.get(2).mTabname);
        assertEquals("Tokyo Swing", rows.get(3).screenname);
        layout(list);
        assertEquals(main.getString(R.string.format_label_price, "18.20"), ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.text_show_profit_yesterday)).getText().toString());
    }

    @Test
    public void withoutABoundAccountMyFollowsOfferTheBinding() throws Exception {
        StandInServer.shared("{\"tokens\":{\"t1\":1},\"bindings\":[]," + FOLLOWS + "," + Screens.TICKER + "}");
        BindMt4Test.logIn();
        controller = Robolectric.buildActivity(RalrenexActivity.class).setup();
        main = controller.get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_trade);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(TradeFollowFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 4);

        TradeFollowEntity empty = (TradeFollowEntity) data(list).get(1);
        assertEquals(11, empty.itemType);
        assertTrue(empty.isNeedBindMt4);
        layout(list);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.action_item_goto).performClick();
        assertEquals(TradingRiskStatementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFollowsAnswerThatNeverArrivesEndsTheRefresh() throws Exception {
        // "follows" is no list: the server fails on it and drops the connection.
        open(ORDERS, "\"follows\":\"broken\"");
        MustRefreshLayout refresh = (MustRefreshLayout) page(TradeFollowFragment.class).getView().findViewById(R.id.easyrefreshlayout);
        assertTrue(refresh.isRefreshing());
        StandInServer.idleMainLooperUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void historyShowsTheStatisticsAndTheFollowerOrdersWhoseRowsStayOpen() throws Exception {
        open(ORDERS, FOLLOWS);
        RecyclerView list = list(HistoryFragment.class);
        StandInServer.idleMainLooperUntil(() -> data(list).size() == 2 && main.getString(R.string.format_label_price, "179.30").equals(text(list, R.id.text_show_float_result)));
        assertEquals(main.getString(R.string.format_label_price, "179.30"), text(list, R.id.text_show_float_result));
        assertEquals("4001", ((TradeOrderEntity) data(list).get(0)).orderNumber);
        assertEquals("4002", ((TradeOrderEntity) data(list).get(1)).orderNumber);

        layout(list);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_above).performClick();
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        ExpandableLayout content = (ExpandableLayout) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_content);
        assertTrue(content.isExpanded());
        list.getAdapter().notifyItemChanged(1);
        layout(list);
        content = (ExpandableLayout) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.layout_content);
        assertTrue(content.isExpanded());
    }

    private Fragment page(Class<? extends Fragment> type) {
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
        View view = list.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}

/*
 * Robolectric tests of the signal screens, each against a server that start() seeds, so every test
 * calls start() first. start() builds count free signals and one paid signal, a logged-in user
 * whose bound account has the given balance, optional follows, a survey and the home ticker. The
 * tests then drive screens and check both what they show and what the server's state now holds.
 * detail() opens a signal's detail and waits for its orders page. list() and data() reach a
 * ranking tab's RecyclerView and the adapter's live row list, so waits on its size see new pages.
 * scrolledToEnd and tapFailedUntil trigger next-page requests, and failNext makes the server's
 * next request to a path fail, which lets the tests check retries.
 */
package com.ralrenex.mobile.action.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.action.my.BindMt4Test;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TextPair;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.AccountAlertDialog;
import com.ralrenex.mobile.view.CancelFollowDialog;
import com.ralrenex.mobile.view.SurveyRewardDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Signals: the ranking and its filter, My attention, the detail, watching, following with fixed
 * lots, editing and cancelling a follow, and the survey reward.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalsTest {

    /**
     * DETAIL is appended to every signal, so each detail has monthly income, product shares, one
     * open order of 1.00 lots on XAUUSD and one history order.
     */
    private static final String DETAIL = "\"incomeList\":{\"month\":[{\"times\":\"2019-04\",\"profit\":\"10\"},{\"times\":\"2019-05\",\"profit\":\"30\"}],\"year\":[]},"
            + "\"viewSignalDetailStatic\":{\"maxProfitPoints\":80},\"recentlyPosition\":{\"averagePosition\":60000},"
            + "\"profitAnpdLoss\":{\"profitDeal\":\"6\",\"lossDeal\":\"3\",\"lossOfPoints\":\"40\"},\"remark\":\"Gold\","
            + "\"productList\":[{\"name\":\"XAUUSD\",\"value\":70}],"
            + "\"orders\":[{\"order\":\"6101\",\"symbolname\":\"XAUUSD\",\"cmd\":0,\"volume\":\"1.00\",\"openPrice\":\"1281.2\",\"currentPrice\":\"1284.0\",\"profit\":\"280.00\"}],"
            + "\"history\":[{\"order\":\"6001\",\"symbolname\":\"EURUSD\",\"cmd\":1,\"volume\":\"2.00\",\"profit\":\"40.00\"}]";

    /**
     * Set by start() and read by onlyFollow and the state checks, so a test that skips start()
     * fails with a NullPointerException.
     */
    private StandInServer server;

    /** Signal "s<i>" of type 0 for i = 1..count, P/L 100 × i, and the paid signal "p1". */
    private void start(int count, String follows, String balance) throws Exception {
        // For count 3 this gives s1 "Steady Gold" with P/L 100, then "Signal 2" with 200 and
        // "Signal 3" with 300, each followed by a comma.
        StringBuilder signals = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            signals.append(signal("s" + i, i == 1 ? "Steady Gold" : "Signal " + i, 0, 100 * i)).append(',');
        }
        // The paid signal, of type 2, comes last and takes no comma, so the array is valid JSON
        // even when count is 0.
        signals.append(signal("p1", "Paid One", 2, 50));
        // The state holds token t1 for user 1 and a binding of login 80001 marked current. Account
        // 80001 has the given balance and no orders. The follows text goes in raw, so "" gives an
        // empty array. There is also survey 9 with reward 5.00, and the ticker chart from
        // Screens.TICKER.
        server = StandInServer.shared("{\"tokens\":{\"t1\":1},\"users\":[{\"id\":1,\"nickname\":\"Lee\",\"balance\":\"0\"}],"
                + "\"signals\":[" + signals + "],"
                + "\"bindings\":[{\"userId\":1,\"login\":\"80001\",\"brokerId\":\"101\",\"currentFlag\":1}],"
                + "\"mt4Accounts\":{\"80001\":{\"balance\":\"" + balance + "\",\"orders\":[],\"history\":[]}},"
                + "\"follows\":[" + follows + "],\"surveys\":[{\"id\":\"9\",\"reward\":\"5.00\"}]," + Screens.TICKER + "}");
        // After the log-in, the current MT4 account is set to the seeded login 80001, which the
        // follow screens then use.
        BindMt4Test.logIn();
        UserEntity.setCurrentMt4("80001");
    }

    private static String signal(String tradeId, String name, int type, int profitLoss) {
        // followFreeze is 0 for type 0 and 30 for any other type.
        return "{\"tradeId\":\"" + tradeId + "\",\"name\":\"" + name + "\",\"signalType\":" + type
                + ",\"tradingStyle\":\"Swing\",\"resultProfitPercent\":0.5,\"resultIncomeRateAll\":\"" + profitLoss
                + "\",\"resultIncomeRate\":0.3,\"volume\":\"10\",\"totalnum\":\"9\",\"followFreeze\":\"" + (type == 0 ? 0 : 30)
                + "\",\"signalLevel\":\"A\",\"trendsList\":[0.1,0.2]," + DETAIL + "}";
    }

    /** A follow of s1 by account 80001 with 0.3 lots, started now. */
    private static String follow() {
        // startTime is now, so the follow is younger than 30 days; the cancel test relies on that
        // to reach the second dialog.
        return "{\"userId\":1,\"login\":\"80001\",\"cancelled\":false,\"id\":\"9001\",\"accountFollowId\":\"9001\",\"followTradeId\":\"s1\","
                + "\"param\":\"0.3\",\"volume\":\"0.3\",\"type\":2,\"direction\":1,\"startTime\":" + System.currentTimeMillis() + "}";
    }

    @Test
    public void theRankingListsTheServersSignalsAndLoadsTheNextPage() throws Exception {
        // Twenty-one signals is one more than the first page's 20 rows, so the next page holds
        // exactly one.
        start(21, "", "0");
        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_ranking);
        RecyclerView list = list(main, SignalRankFragment.class);
        List<SignalEntity> rows = data(list);
        StandInServer.idleMainLooperUntil(() -> rows.size() == 20);
        // Rows come highest P/L first: Signal 21, at 2100, leads, and s1, at 100, arrives as the
        // 21st row on the second page.
        assertEquals("Signal 21", rows.get(0).mSimpleNumber);

        // The list is laid out at 480 by 800 and scrolled far down, which reaches its end and asks
        // for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        StandInServer.idleMainLooperUntil(() -> rows.size() == 21);
        assertEquals("Steady Gold", rows.get(20).mSimpleNumber);
        // The paid tab lists the other type.
        List<SignalEntity> paid = data(list(main, SignalRankFragment2.class));
        StandInServer.idleMainLooperUntil(() -> paid.size() == 1);
        assertEquals("Paid One", paid.get(0).mSimpleNumber);

        // Posts of other screens pass the lists by; a new follow marks its row.
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_CANCELED_ATTENTION, "s1"));
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_EXIT_LOGIN));
        // first is the trade id and second the new follow id, so the row for s1, index 20, gets
        // followId "77".
        TextPair added = new TextPair();
        added.first = "s1";
        added.second = "77";
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_ADD_FOLLOW_SUCCESSFUL, added));
        assertEquals("77", rows.get(20).followId);
        // Waits for every opened tab's answers before the test ends.
        Screens.awaitMain(main);
    }

    @Test
    public void theFilterKeepsTheSignalsThatMatch() throws Exception {
        // The P/L values are 100, 200 and 300; "Steady Gold" lacks the typed text, so at most the
        // two "Signal" rows can pass.
        start(3, "", "0");
        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_ranking);
        RecyclerView list = list(main, SignalRankFragment.class);
        List<SignalEntity> rows = data(list);
        StandInServer.idleMainLooperUntil(() -> rows.size() == 3);

        main.findViewById(R.id.action_filter).performClick();
        // The popup's content view is kept and reused in the second round below, where the typed
        // text and the P/L choice are not set again.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.edit_source_input)).setText("signal");
        // P/L 0 to 5000 and a win rate of 40 to 60 %: both signals named "Signal" are in.
        window.findViewById(R.id.action_profit_loss_item_b).performClick();
        window.findViewById(R.id.action_win_percent_item_c).performClick();
        window.findViewById(R.id.action_affirm).performClick();
        // The two matches keep the list's order, highest P/L first: Signal 3 (300), then Signal 2
        // (200).
        StandInServer.idleMainLooperUntil(() -> rows.size() == 2);
        assertEquals("Signal 3", rows.get(0).mSimpleNumber);
        assertEquals("Signal 2", rows.get(1).mSimpleNumber);

        // A win rate of 60 % or more leaves none.
        main.findViewById(R.id.action_filter).performClick();
        // Only the win-rate choice changes from the first round. Every seeded signal carries the
        // same resultProfitPercent of 0.5, so a range either keeps all of them or drops all of
        // them.
        window.findViewById(R.id.action_win_percent_item_d).performClick();
        window.findViewById(R.id.action_affirm).performClick();
        StandInServer.idleMainLooperUntil(rows::isEmpty);
        assertTrue(rows.isEmpty());
        Screens.awaitMain(main);
    }

    @Test
    public void watchingASignalAddsItToMyAttention() throws Exception {
        start(2, "", "0");
        SignalSourceShowActivity detail = detail("s2", "0");
        // The same menu item both watches and unwatches.
        shadowOf(detail).clickMenuItem(R.id.actionbar_item_attention);
        // The toast comes after the server's answer, so the test waits for any toast before
        // comparing its text.
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.label_attention_success), BindMt4Test.toastText());

        // My attention is built after the watch is stored, so its first request already lists s2.
        MyAttentionActivity attention = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        RecyclerView list = (RecyclerView) attention.findViewById(R.id.recyclerview);
        List<SignalEntity> rows = data(list);
        StandInServer.idleMainLooperUntil(() -> rows.size() == 1);
        assertEquals("s2", rows.get(0).tradeId);

        // Unwatching it takes the row away.
        shadowOf(detail).clickMenuItem(R.id.actionbar_item_attention);
        StandInServer.idleMainLooperUntil(rows::isEmpty);
        assertTrue(rows.isEmpty());
        // Waits until the attention screen stops refreshing, so its answers land in this test.
        Screens.awaitRefreshed(attention);
    }

    @Test
    public void followingWithFixedLotsStoresTheFollowAndTheDetailShowsItFollowed() throws Exception {
        start(2, "", "1000");
        SignalSourceShowActivity detail = detail("s1", "0");
        detail.findViewById(R.id.action_follow_order).performClick();
        FixedHandActivity hand = fixedHand(detail);
        // The default true means a missing extra fails the check, so the extra must be present and
        // false.
        assertFalse(hand.getIntent().getBooleanExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", true));

        ((EditText) hand.findViewById(R.id.text_multiple_number)).setText("0.5");
        hand.findViewById(R.id.action_follow_order).performClick();
        // The screen finishes only after the server has stored the follow, so the test waits for
        // isFinishing before reading the state.
        StandInServer.idleMainLooperUntil(hand::isFinishing);
        JsonObject stored = onlyFollow();
        assertEquals("80001", stored.get("login").getAsString());
        assertEquals("0.5", stored.get("param").getAsString());
        // Fixed lots are stored as type 2, the same type the follow() helper seeds.
        assertEquals(2, stored.get("type").getAsInt());

        TextView button = (TextView) detail.findViewById(R.id.action_follow_order);
        // The button turns to the edit label once the detail learns of the new follow, which comes
        // asynchronously, hence the wait.
        StandInServer.idleMainLooperUntil(() -> detail.getString(R.string.label_edit).equals(button.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_cancel).getVisibility());
        ordersTab(detail);
        // Opened again, the detail says so too, and lists the account among the followers with its lots.
        SignalSourceShowActivity again = detail("s1", "0");
        assertEquals(again.getString(R.string.label_edit), ((TextView) again.findViewById(R.id.action_follow_order)).getText().toString());
        RecyclerView orders = ordersTab(again);
        StandInServer.idleMainLooperUntil(() -> data(orders).size() == 1);
        ((ViewPager) again.findViewById(R.id.signal_show_views_container)).setCurrentItem(2);
        // Page 2 of the detail's pager is built through the looper, so the test waits until its
        // fragment has a view.
        StandInServer.idleMainLooperUntil(() -> page(again, FollowListFragment.class) != null);
        RecyclerView followers = (RecyclerView) page(again, FollowListFragment.class).getView().findViewById(R.id.recyclerview);
        StandInServer.idleMainLooperUntil(() -> data(followers).size() == 1);
        BindMt4Test.layout(followers);
        // The stored lots "0.5" are shown with two decimals, as "0.50".
        assertEquals(again.getString(R.string.format_label_sell_fun, "0.50"),
                ((TextView) followers.findViewById(R.id.text_show_follow_sell)).getText().toString());
    }

    @Test
    public void editingAFollowOpenedWithoutItsIdChangesTheLots() throws Exception {
        // follow() seeds 0.3 lots of s1 for account 80001, with follow id 9001.
        start(1, follow(), "1000");
        // As My attention opens it: no follow id.
        SignalSourceShowActivity detail = detail("s1", null);
        detail.findViewById(R.id.action_follow_order).performClick();
        FixedHandActivity hand = fixedHand(detail);
        EditText lots = (EditText) hand.findViewById(R.id.text_multiple_number);
        // The lots field shows the seeded 0.3 even though no follow id was passed.
        assertEquals("0.3", lots.getText().toString());

        // Typed over the lots shown, selected.
        lots.getText().replace(0, lots.length(), "1.2");
        hand.findViewById(R.id.action_follow_order).performClick();
        StandInServer.idleMainLooperUntil(hand::isFinishing);
        // onlyFollow also asserts there is still exactly one follow: editing changed the stored
        // one rather than adding another.
        assertEquals("1.2", onlyFollow().get("param").getAsString());
    }

    @Test
    public void cancellingAFollowEndsIt() throws Exception {
        start(1, follow(), "1000");
        // Opened with the seeded follow's id, 9001.
        SignalSourceShowActivity detail = detail("s1", "9001");
        detail.findViewById(R.id.action_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A follow of fewer than 30 days asks again.
        StandInServer.idleMainLooperUntil(() -> detail.getSupportFragmentManager().findFragmentByTag(CancelFollowDialog.class.getName()) != null);
        // The dialog is a fragment found by its class-name tag, and its confirm button sends the
        // cancel.
        CancelFollowDialog dialog = (CancelFollowDialog) detail.getSupportFragmentManager().findFragmentByTag(CancelFollowDialog.class.getName());
        dialog.getView().findViewById(R.id.action_determine).performClick();

        // The follow stays in the server's array and is only flagged as cancelled.
        StandInServer.idleMainLooperUntil(() -> onlyFollow().get("cancelled").getAsBoolean());
        assertTrue(onlyFollow().get("cancelled").getAsBoolean());
        // Once the cancel answer arrives, the cancel button is hidden and the main button goes
        // back to the follow label.
        StandInServer.idleMainLooperUntil(() -> detail.findViewById(R.id.action_cancel).getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.label_follow), ((TextView) detail.findViewById(R.id.action_follow_order)).getText().toString());
    }

    @Test
    public void aFollowersCurrentOrdersTabShowsTheSignalsOpenOrders() throws Exception {
        start(1, follow(), "1000");
        // The seeded follow makes account 80001 a follower of s1, so the current-orders tab lists
        // DETAIL's one open order.
        SignalSourceShowActivity detail = detail("s1", null);
        RecyclerView orders = ordersTab(detail);
        StandInServer.idleMainLooperUntil(() -> data(orders).size() == 1);
        assertEquals(1, data(orders).size());
        BindMt4Test.layout(orders);
        assertEquals("XAUUSD", ((TextView) orders.findViewById(R.id.text_show_currency_type)).getText().toString());
        // The open order's volume "1.00" appears in the row through format_label_sell_fun.
        assertEquals(detail.getString(R.string.format_label_sell_fun, "1.00"),
                ((TextView) orders.findViewById(R.id.text_show_currency_fun)).getText().toString());
    }

    @Test
    public void anEmptyLonePointOrZeroAmountIsRefused() throws Exception {
        // With balance 1000, funds do not stop the request, so only the amount check is under
        // test.
        start(1, "", "1000");
        ActivityController<FixedHandActivity> controller = Robolectric.buildActivity(FixedHandActivity.class,
                new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "s1")).setup();
        FixedHandActivity hand = controller.get();
        // Each of "", "." and "0" must be refused; three toasts for three taps shows every tap was
        // turned down, while the screen stays open and the server stores no follow.
        for (String amount : new String[]{"", ".", "0"}) {
            ((EditText) hand.findViewById(R.id.text_multiple_number)).setText(amount);
            hand.findViewById(R.id.action_follow_order).performClick();
            assertEquals(hand.getString(R.string.label_follow_multiple_hand_empty), BindMt4Test.toastText());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(hand.isFinishing());
        assertEquals(0, server.state().getAsJsonArray("follows").size());
        // The test ends the screen itself, since it never waits on that screen's answers.
        controller.pause().stop().destroy();
    }

    @Test
    public void anAccountShortOfFundsShowsTheAccountAlert() throws Exception {
        // A balance of 100 is short of funds for a multiple of 1.5, so the account alert comes
        // instead of a stored follow.
        start(1, "", "100");
        ActivityController<FixedMultipleActivity> controller = Robolectric.buildActivity(FixedMultipleActivity.class,
                new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "s1")).setup();
        FixedMultipleActivity multiple = controller.get();
        ((EditText) multiple.findViewById(R.id.text_multiple_number)).setText("0");
        multiple.findViewById(R.id.action_follow_order).performClick();
        assertEquals(multiple.getString(R.string.label_follow_multiple_empty), BindMt4Test.toastText());
        ((EditText) multiple.findViewById(R.id.text_multiple_number)).setText("1.5");
        multiple.findViewById(R.id.action_follow_order).performClick();
        StandInServer.idleMainLooperUntil(() -> multiple.getSupportFragmentManager().findFragmentByTag(AccountAlertDialog.class.getSimpleName()) != null);
        View alert = ((AccountAlertDialog) multiple.getSupportFragmentManager().findFragmentByTag(AccountAlertDialog.class.getSimpleName())).getView();
        assertEquals(multiple.getString(R.string.label_account_alert_title), ((TextView) alert.findViewById(R.id.text_alert_title)).getText().toString());
        // The alert's message is format_account_alert_message_0 filled with "500"; the follows
        // array stays empty.
        assertEquals(multiple.getString(R.string.format_account_alert_message_0, "500"), ((TextView) alert.findViewById(R.id.text_alert_message)).getText().toString());
        assertEquals(0, server.state().getAsJsonArray("follows").size());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLonePointStepsFromZeroOnBothFollowScreens() throws Exception {
        start(1, "", "1000");
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "s1");
        // Both screens get the same intent for s1 and must behave the same way.
        for (Class<? extends android.app.Activity> screen : Arrays.asList(FixedHandActivity.class, FixedMultipleActivity.class)) {
            android.app.Activity follow = Robolectric.buildActivity(screen, intent).setup().get();
            EditText amount = (EditText) follow.findViewById(R.id.text_multiple_number);
            // Typed, a point becomes "0."; deleting the 0 leaves the lone point.
            amount.setText(".");
            amount.getText().delete(0, 1);
            follow.findViewById(R.id.action_show_increase).performClick();
            // The increase treats the lone point as zero, so one step gives "0.1".
            assertEquals("0.1", amount.getText().toString());
        }
    }

    @Test
    public void aFailedLoadMoreOfEitherRankingTabAsksForTheSamePageAgain() throws Exception {
        start(21, "", "0");
        // The server's state is changed while holding the server's lock, as every read of it in
        // this class does.
        synchronized (server) {
            // This adds p2 to p21, so the paid tab has 21 rows too, with P/L 52 to 71, all above
            // p1's 50.
            for (int i = 2; i <= 21; i++) server.state().getAsJsonArray("signals").add(new JsonParser().parse(signal("p" + i, "Paid " + i, 2, 50 + i)));
        }
        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_ranking);
        List<RecyclerView> tabs = Arrays.asList(list(main, SignalRankFragment.class), list(main, SignalRankFragment2.class));
        // Both tabs must show their first page of 20 before any load-more fails.
        StandInServer.idleMainLooperUntil(() -> data(tabs.get(0)).size() == 20 && data(tabs.get(1)).size() == 20);
        for (RecyclerView list : tabs) {
            List<SignalEntity> rows = data(list);
            // Armed before scrolling, so the first load-more request fails. If the retry asked for
            // the page after, it would come back empty and the rows would stay at 20, so reaching
            // 21 shows the same page was asked for again.
            server.failNext("signalsource/signal/listNew.do");
            // Scrolled to the end until the second page has come: the first time fails.
            BooleanSupplier second = () -> scrolledToEnd(list) && rows.size() == 21;
            StandInServer.idleMainLooperUntil(second);
            assertTrue("tab " + tabs.indexOf(list), second.getAsBoolean());
        }
        Screens.awaitMain(main);
    }

    @Test
    public void aFailedLoadMoreOfMyAttentionAsksForTheSamePageAgain() throws Exception {
        start(21, "", "0");
        synchronized (server) {
            JsonArray watches = new JsonArray();
            // Watches of s1 to s21 for user 1 give 21 rows: 20 on the first page and 1 on the
            // next.
            for (int i = 1; i <= 21; i++) watches.add(new JsonParser().parse("{\"userId\":1,\"tradeId\":\"s" + i + "\"}"));
            server.state().add("watches", watches);
        }
        MyAttentionActivity attention = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        RecyclerView list = (RecyclerView) attention.findViewById(R.id.recyclerview);
        List<SignalEntity> rows = data(list);
        StandInServer.idleMainLooperUntil(() -> rows.size() == 20);
        // The next focus/list.do request, the list's second page, fails.
        server.failNext("focus/list.do");
        BooleanSupplier second = () -> scrolledToEnd(list) && rows.size() == 21;
        StandInServer.idleMainLooperUntil(second);
        assertTrue(second.getAsBoolean());
        Screens.awaitRefreshed(attention);
    }

    @Test
    public void aFailedPageOfTheHistoryOrTheFollowersIsAskedForAgainByATap() throws Exception {
        StringBuilder follows = new StringBuilder();
        for (int i = 1; i <= 21; i++) {
            // This seeds 21 followers of s1, with logins 70001 to 70021 and ids 8001 to 8021, one
            // more than a page of 20.
            follows.append(i == 1 ? "" : ",").append("{\"userId\":1,\"login\":\"").append(70000 + i).append("\",\"cancelled\":false,\"id\":\"")
                    .append(8000 + i).append("\",\"followTradeId\":\"s1\",\"param\":\"1\",\"volume\":\"0.1\",\"type\":2,\"direction\":1,\"startTime\":0}");
        }
        start(1, follows.toString(), "1000");
        synchronized (server) {
            JsonArray history = new JsonArray();
            // Twenty-one history orders replace DETAIL's single one for s1, so the history holds
            // 20 after the first page and 21 after the next.
            for (int i = 1; i <= 21; i++) history.add(new JsonParser().parse("{\"order\":\"" + i + "\",\"symbolname\":\"EURUSD\",\"cmd\":1,\"volume\":\"1.00\",\"profit\":\"1.00\"}"));
            server.state().getAsJsonArray("signals").get(0).getAsJsonObject().add("history", history);
        }
        SignalSourceShowActivity detail = detail("s1", null);
        Fragment orders = page(detail, OrderDetailFragment.class);
        // The fragment's own list object is read by reflection, so its size follows the pages as
        // they arrive.
        List<?> history = (List<?>) Screens.field(orders, "historyList");
        assertEquals(20, history.size());
        // Armed before the history tab is shown, so the history's next page fails on its first
        // attempt.
        server.failNext("signalsource/signal/historyTradeList.do");
        ((RadioButton) orders.getView().findViewById(R.id.action_tab_auto_interset)).setChecked(true);
        // After the tab switch, the list that ordersTab returns is the one whose failed load-more
        // row is tapped.
        tapFailedUntil(ordersTab(detail), () -> history.size() == 21);

        ((ViewPager) detail.findViewById(R.id.signal_show_views_container)).setCurrentItem(2);
        StandInServer.idleMainLooperUntil(() -> page(detail, FollowListFragment.class) != null);
        RecyclerView followers = (RecyclerView) page(detail, FollowListFragment.class).getView().findViewById(R.id.recyclerview);
        StandInServer.idleMainLooperUntil(() -> data(followers).size() == 20);
        server.failNext("signalsource/signal/nowFollowers.do");
        tapFailedUntil(followers, () -> data(followers).size() == 21);
        // The test waits until both lists say there is no more data, so no page request is still
        // outstanding when it ends.
        Screens.awaitListEnd(followers);
        Screens.awaitListEnd(ordersTab(detail));
    }

    @Test
    public void aSurveysSubmitShowsTheRewardAndReceivingItClosesThePage() throws Exception {
        start(1, "", "0");
        WebContentShowActivity page = Robolectric.buildActivity(WebContentShowActivity.class,
                new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", "about:blank")).setup().get();
        // The bridge registered as "WebViewHelper" is taken from the WebView's shadow, and its
        // method is called by reflection with the survey id and answers.
        Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_content)).getJavascriptInterface("WebViewHelper");
        Method submit = bridge.getClass().getMethod("submitSurveyResult", String.class, String.class);
        submit.setAccessible(true);
        // Survey id "9" matches the seeded survey, whose reward of 5.00 the dialog must show.
        submit.invoke(bridge, "9", "[{\"q\":1,\"a\":\"B\"}]");
        // The dialog may be added under its full or its simple class name, so the wait accepts
        // either tag.
        StandInServer.idleMainLooperUntil(() -> page.getSupportFragmentManager().findFragmentByTag(SurveyRewardDialog.class.getName()) != null
                || page.getSupportFragmentManager().findFragmentByTag(SurveyRewardDialog.class.getSimpleName()) != null);
        // The reward dialog is taken as the last fragment added.
        Fragment dialog = page.getSupportFragmentManager().getFragments().get(page.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals(page.getString(R.string.format_label_obtain_reward, "5.00"),
                ((TextView) dialog.getView().findViewById(R.id.text_reward_amount)).getText().toString());
        dialog.getView().findViewById(R.id.action_confirm_receipt).performClick();
        assertTrue(page.isFinishing());
        // One answer is stored on the server.
        assertEquals(1, server.state().getAsJsonArray("surveyAnswers").size());
    }

    /** The detail as a list opens it, once its answer has arrived. */
    private SignalSourceShowActivity detail(String tradeId, String followId) throws Exception {
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", tradeId)
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", followId);
        SignalSourceShowActivity detail = Robolectric.buildActivity(SignalSourceShowActivity.class, intent).setup().get();
        // The action container becomes visible once the detail's answer has arrived.
        StandInServer.idleMainLooperUntil(() -> detail.findViewById(R.id.action_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_container).getVisibility());
        pagesAnswered(detail);
        return detail;
    }

    /** The detail's current-orders tab (detail() has waited for its answers). */
    private static RecyclerView ordersTab(SignalSourceShowActivity detail) {
        return (RecyclerView) page(detail, OrderDetailFragment.class).getView().findViewById(R.id.recyclerview);
    }

    /** The detail's orders page, once it has the signal's history and its positions (a followed signal's over the socket). */
    private static void pagesAnswered(SignalSourceShowActivity detail) throws Exception {
        // The orders page is created through the looper, so the test waits until page() finds it
        // with a view.
        StandInServer.idleMainLooperUntil(() -> page(detail, OrderDetailFragment.class) != null);
        List<?> history = (List<?>) Screens.field(page(detail, OrderDetailFragment.class), "historyList");
        BaseQuickAdapter positions = (BaseQuickAdapter) ((RecyclerView) page(detail, OrderDetailFragment.class).getView().findViewById(R.id.recyclerview)).getAdapter();
        // A signal with no open positions shows the empty view instead of rows, so either one
        // counts as answered; the history must also be non-empty.
        StandInServer.idleMainLooperUntil(() -> !history.isEmpty() && (positions.getData().size() > 0 || positions.getEmptyViewCount() > 0));
        assertFalse(history.isEmpty());
        assertTrue(positions.getData().size() > 0 || positions.getEmptyViewCount() > 0);
    }

    private static Fragment page(SignalSourceShowActivity detail, Class<? extends Fragment> type) {
        for (Fragment page : detail.getSupportFragmentManager().getFragments()) {
            // Fragments without a view yet are skipped, because every caller goes on to use
            // getView().
            if (type.isInstance(page) && page.getView() != null) return page;
        }
        return null;
    }

    /** The follow method popup's fixed-lots choice, and the screen it starts. */
    private FixedHandActivity fixedHand(SignalSourceShowActivity detail) throws InterruptedException {
        // The follow-method popup appears after the click's queued work, so the test waits until
        // it is showing.
        StandInServer.idleMainLooperUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.action_fixed_hand).performClick();
        // The started intent is reused, so the fixed-lots screen gets the extras the detail gave
        // it.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FixedHandActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FixedHandActivity.class, started).setup().get();
    }

    /** Lays the list out to its end and scrolls there, which asks for the next page. */
    private static boolean scrolledToEnd(RecyclerView list) {
        // Robolectric does not lay out this list by itself, so it is measured and laid out here.
        // The small scroll back means the long scroll moves the list on every call, even when it
        // already sits at the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        return true;
    }

    /** Shows the list's load-more row, and taps it while it says its page failed, until done holds. */
    private static void tapFailedUntil(RecyclerView list, BooleanSupplier done) throws InterruptedException {
        StandInServer.idleMainLooperUntil(() -> {
            // A height of 4000 leaves room for all rows plus the load-more row, so the last
            // adapter position has a bound view holder.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            RecyclerView.ViewHolder end = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            // Only a row whose text starts with "Load failed" is tapped; any other text leaves it
            // alone while the wait goes on.
            if (end != null && end.itemView instanceof TextView && ((TextView) end.itemView).getText().toString().startsWith("Load failed")) {
                end.itemView.performClick();
            }
            return done.getAsBoolean();
        });
        assertTrue(done.getAsBoolean());
    }

    /**
     * It reads the server's only follow under the server's lock and asserts there is exactly one,
     * so a duplicate or missing follow fails there.
     */
    private JsonObject onlyFollow() {
        synchronized (server) {
            JsonElement[] follows = new JsonElement[1];
            server.state().getAsJsonArray("follows").forEach(each -> follows[0] = each);
            assertEquals(1, server.state().getAsJsonArray("follows").size());
            return follows[0].getAsJsonObject();
        }
    }

    private static RecyclerView list(RalrenexActivity main, Class<? extends Fragment> type) {
        // Idling first lets the tab switch and the ranking's child fragments finish before they
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RankingFragment ranking = (RankingFragment) main.getSupportFragmentManager().findFragmentByTag(RankingFragment.class.getName());
        for (Fragment page : ranking.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        }
        throw new AssertionError("no page " + type);
    }

    /**
     * The adapter's own data list is returned without copying, so a caller's waits see rows added
     * by later pages.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> data(RecyclerView list) {
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }
}

/*
 * Robolectric tests for RechargeActivity, opened through the personal centre's recharge entry.
 * start seeds a logged-in user with balance "120.5" and the given recharge and purchase arrays,
 * opens the screen and waits for the formatted balance and for Screens.awaitRefreshed. The tests
 * cover top-ups answered as unpaid or paid, depending on the static RecordRoutes.setPaid flag,
 * which unpay resets after every test. They also cover paging of the recharge and purchase history
 * pages in pages of 20, a failed load-more that is asked for again, the formatting of rows and the
 * empty state. Lists are found inside the activity's fragments by class.
 */
package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.Screens;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.RecordRoutes;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /**
     * The seeded balance "120.5" is shown with two decimals and the currency.
     */
    private static final String BALANCE = "Balance: 120.50 USD";

    private StandInServer server;
    private RechargeActivity activity;

    private void start(String recharges, String purchases) throws Exception {
        // ShareActivityTest.logIn seeds the shared server with this state, logs user 1 in with
        // token "tok1" and returns the server.
        server = ShareActivityTest.logIn("{\"tokens\":{\"tok1\":1},\"users\":[{\"id\":1,\"balance\":\"120.5\"}],"
                + "\"recharges\":" + recharges + ",\"purchases\":" + purchases + "}");
        // The screen is built from the intent the centre's recharge entry starts, so it gets the
        // same extras as in the app.
        activity = Robolectric.buildActivity(RechargeActivity.class, CentreTest.fromCentre(R.id.action_item_recharge)).setup().get();
        StandInServer.idleMainLooperUntil(() -> BALANCE.equals(balance()));
        Screens.awaitRefreshed(activity);
    }

    @After
    public void unpay() {
        // The paid flag is static, so it is cleared after every test to keep a paid answer from
        // leaking into the next test.
        RecordRoutes.setPaid(false);
    }

    @Test
    public void topUpAnsweredUnpaidLeavesTheBalance() throws Exception {
        start("[]", "[]");
        pay("50");

        // The payment answered unpaid, so the toast says so and the balance is unchanged.
        assertEquals("The order has not been paid", toast());
        assertEquals(BALANCE, balance());
        // The order is still recorded on the server with amount "50" and status 1, the same status
        // the row test shows as awaiting payment.
        JsonObject order = server.state().getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals("50", order.get("rechargeAmount").getAsString());
        assertEquals(1, order.get("status").getAsInt());
    }

    @Test
    public void topUpThePaymentServicePaysRaisesTheBalance() throws Exception {
        start("[]", "[]");
        RecordRoutes.setPaid(true);
        pay("50");

        assertEquals("Recharge paid", toast());
        StandInServer.idleMainLooperUntil(() -> !BALANCE.equals(balance()));
        // 120.50 + 50 gives 170.50.
        assertEquals("Balance: 170.50 USD", balance());
    }

    @Test
    public void rechargeHistoryLoadsPagesOf20UntilAShortPage() throws Exception {
        // 25 recharges make a full first page of 20 and a short second page of 5.
        start(recharges(25), "[]");
        RecyclerView list = list(RechargeHistoryFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling far past the end reaches the bottom and triggers load-more.
        list.scrollBy(0, 100000);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(25, list.getAdapter().getItemCount());

        // The short page ended load-more: a third page, filled later, is not asked for.
        synchronized (server) {
            // Twenty more rows are added under the server lock so a third page would exist if it
            // were asked for.
            server.state().getAsJsonArray("recharges").addAll(new JsonParser().parse(recharges(20)).getAsJsonArray());
        }
        // Scrolling up and then down again reaches the end anew, so a load-more would fire if it
        // were still enabled.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        // A load-more asks for its page at once: the page asked for is still the second.
        assertEquals(2, Screens.field(page(RechargeHistoryFragment.class), "pageIndex"));
        // No third page was loaded.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void aLoadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
        start(recharges(25), recharges(25));
        failThenLoadMoreAgain(RechargeHistoryFragment.class, "account/recharge/history.do");
        failThenLoadMoreAgain(ConsumptionHistoryFragment.class, "account/purchase/history.do");
    }

    /** Page 2 fails once; the next load-more shows its 5 rows. */
    private void failThenLoadMoreAgain(Class<?> page, String path) throws Exception {
        RecyclerView list = list(page);
        StandInServer.idleMainLooperUntil(() -> list.getAdapter().getItemCount() >= 20);
        Field field = EasyRefreshLayout.class.getDeclaredField("loadingMore");
        field.setAccessible(true);
        Object layout = page(page).getView().findViewById(R.id.easyrefreshlayout);
        BooleanSupplier loadingMore = () -> {
            try {
                return field.getBoolean(layout);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        // Only the next request on this path fails, so the first pass of the loop fails and the
        // second succeeds: 20 + 5 = 25 rows.
        server.failNext(path);
        for (int i = 0; i < 2; i++) {
            list.scrollBy(0, -200);
            list.scrollBy(0, 100000);
            // The flag is set as soon as the scroll ends, before the looper runs, so load-more
            // starts synchronously.
            assertTrue(loadingMore.getAsBoolean());
            StandInServer.idleMainLooperUntil(() -> !loadingMore.getAsBoolean());
        }
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void rechargeRowsNameTheMethodAndTheStatus() throws Exception {
        // Status 2 is shown as "Paid" in the accent blue, and status 1 as "Awaiting payment" in
        // red. Each method code is shown under its display name.
        start("[{\"userId\":1,\"orderNumber\":\"A\",\"rechargeTime\":\"2019-05-02\",\"rechargeMethod\":\"ALIPAY\",\"rechargeAmount\":\"100.00\",\"status\":2},"
                + "{\"userId\":1,\"orderNumber\":\"W\",\"rechargeTime\":\"2019-05-01\",\"rechargeMethod\":\"WXPAY\",\"rechargeAmount\":\"50.00\",\"status\":1}]", "[]");
        RecyclerView list = list(RechargeHistoryFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getChildCount() == 2);

        TextView alipayStatus = (TextView) list.getChildAt(0).findViewById(R.id.text_show_status);
        assertEquals("A", text(list.getChildAt(0), R.id.text_order_number));
        assertEquals("Alipay", text(list.getChildAt(0), R.id.text_recharge_method));
        assertEquals("Paid", alipayStatus.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorAccentTextBlue), alipayStatus.getCurrentTextColor());
        TextView wechatStatus = (TextView) list.getChildAt(1).findViewById(R.id.text_show_status);
        assertEquals("WeChat Pay", text(list.getChildAt(1), R.id.text_recharge_method));
        assertEquals("Awaiting payment", wechatStatus.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red_style1), wechatStatus.getCurrentTextColor());
    }

    @Test
    public void purchaseHistoryShowsTheNewestPurchaseFirst() throws Exception {
        // The second purchase has the later time and is shown first. "0.8" becomes "0.80 lots" and
        // "17.5" becomes "17.50 USD".
        start("[]", "[{\"userId\":1,\"orderNumber\":\"P1\",\"createTimeStr\":\"2019-05-02 09:00\",\"tradingProducts\":\"EURUSD\",\"followHands\":\"1.5\",\"consumedAmount\":\"12\"},"
                + "{\"userId\":1,\"orderNumber\":\"P2\",\"createTimeStr\":\"2019-05-09 15:30\",\"tradingProducts\":\"XAUUSD\",\"followHands\":\"0.8\",\"consumedAmount\":\"17.5\"}]");
        RecyclerView list = list(ConsumptionHistoryFragment.class);
        StandInServer.idleMainLooperUntil(() -> list.getChildCount() == 2);

        View newest = list.getChildAt(0);
        assertEquals("P2", text(newest, R.id.text_order_number));
        assertEquals("2019-05-09 15:30", text(newest, R.id.text_order_time));
        assertEquals("XAUUSD", text(newest, R.id.text_trading_products));
        assertEquals("0.80 lots", text(newest, R.id.text_follow_hands));
        assertEquals("17.50 USD", text(newest, R.id.text_consumed_mustb));
        assertEquals("P1", text(list.getChildAt(1), R.id.text_order_number));
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        start("[]", "[]");
        RecyclerView list = list(RechargeHistoryFragment.class);
        // An empty history shows a single child, a group whose first child holds the empty
        // message.
        StandInServer.idleMainLooperUntil(() -> list.getChildCount() == 1);

        assertEquals("No recharges yet", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    private void pay(String amount) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_recharge_amount)).setText(amount);
        // Earlier toasts are cleared so the latest toast belongs to this payment.
        ShadowToast.reset();
        // This counter tied to the balance view rises once the balance is shown again after the
        // payment's answer.
        AtomicInteger balances = Screens.texts((TextView) activity.findViewById(R.id.text_show_balance));
        activity.findViewById(R.id.action_recharge).performClick();
        // The answer is toasted, and the balance asked for again.
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null && balances.get() > 0);
        assertTrue(balances.get() > 0);
    }

    private String balance() {
        return ((TextView) activity.findViewById(R.id.text_show_balance)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private Fragment page(Class<?> page) {
        // The first fragment of the given class is returned, and an AssertionError is thrown if
        // none is found.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment;
        }
        throw new AssertionError("no page " + page);
    }

    private RecyclerView list(Class<?> page) {
        return (RecyclerView) page(page).getView().findViewById(R.id.recyclerview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String recharges(int count) {
        // Rows are numbered R0 upward, each an all-paid top-up of "10" by the same method. The day
        // of the month is i + 1 padded to two digits, so recharges(25) spans days 01 to 25.
        JsonArray rows = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", 1);
            row.addProperty("orderNumber", "R" + i);
            row.addProperty("rechargeTime", String.format("2019-05-%02d", i + 1));
            row.addProperty("rechargeMethod", "ALIPAY");
            row.addProperty("rechargeAmount", "10");
            row.addProperty("status", 2);
            rows.add(row);
        }
        return rows.toString();
    }
}

package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.trade.TradeInterestFragment;
import com.ralrenex.mobile.entitys.UserEntity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * Binding an MT4 account: risk statement, broker, e-mail check, account and server.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMt4Test {

    /**
     * Broker 101 has isCooperation 1 and no servers; broker 102 has isCooperation 0 and one
     * server. In the searches below, 102 shows under the society heading and 101 under the follow
     * heading.
     */
    public static final String BROKERS = "\"brokers\":[{\"id\":\"101\",\"name\":\"Alpine Markets\",\"isCooperation\":1},"
            + "{\"id\":\"102\",\"name\":\"Harbour Capital\",\"isCooperation\":0,\"servers\":["
            + "{\"id\":\"1021\",\"brokerId\":\"102\",\"name\":\"Harbour-Live\"}]}]";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Token t1 maps to user 1. The MT4 account map holds only 80002, and no binding is stored
        // yet.
        server = StandInServer.shared("{\"tokens\":{\"t1\":1},\"users\":[{\"id\":1}]," + BROKERS + ",\"bindings\":[],"
                + "\"mt4Accounts\":{\"80002\":{\"password\":\"secret2\",\"orders\":[],\"history\":[]}}," + Screens.TICKER + "}");
        logIn();
    }

    /** The logged-in state as the app stores it, with the device token bound to user 1. */
    public static void logIn() {
        // Saves user 1 as the logged-in user and sets the device token that the seed maps to that
        // id.
        UserEntity user = new UserEntity();
        user.id = 1;
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        UserEntity.setDeviceToken("t1");
    }

    @Test
    public void bindingThroughTheFourScreensShowsTheAccountInThePositionsTab() throws Exception {
        Activity risk = Robolectric.buildActivity(TradingRiskStatementActivity.class).setup().get();
        risk.findViewById(R.id.action_agree).performClick();
        // Agreeing finishes the statement screen and starts broker choice.
        assertTrue(risk.isFinishing());

        ChooseBrokerActivity choose = Robolectric.buildActivity(ChooseBrokerActivity.class, next(risk)).setup().get();
        RecyclerView brokers = loaded(choose);
        ((EditText) choose.findViewById(R.id.text_broker_name_input)).setText("harb");
        // With "harb" only broker 102 matches, and its section heading takes position 0.
        assertEquals("Society brokers", rowText(brokers, 0));
        assertEquals("Harbour Capital", rowText(brokers, 1));
        row(brokers, 1).performClick();

        Intent toMail = next(choose);
        // The user has no binding yet, so the broker tap leads to the e-mail check, with the
        // society state.
        assertEquals("SOCIETY", toMail.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_STATE"));
        EmailValidateActivity mail = Robolectric.buildActivity(EmailValidateActivity.class, toMail).setup().get();
        String code = mailCode(mail, "me@example.com");
        ((EditText) mail.findViewById(R.id.edit_validate_code)).setText(code);
        mail.findViewById(R.id.action_next).performClick();
        // The server checks the code, so the next screen starts only after its answer.
        StandInServer.idleMainLooperUntil(() -> shadowOf(mail).peekNextStartedActivity() != null);

        SocietyBindMT4Activity bind = Robolectric.buildActivity(SocietyBindMT4Activity.class, next(mail)).setup().get();
        bind.findViewById(R.id.action_choose_server).performClick();
        // The server choice opens a popup window whose list holds the chosen broker's one server.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView servers = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerview);
        row(servers, 0).performClick();
        assertEquals("Harbour-Live", ((TextView) bind.findViewById(R.id.action_choose_server)).getText().toString());
        ((EditText) bind.findViewById(R.id.edit_mt4_account)).setText("80007");
        ((EditText) bind.findViewById(R.id.edit_mt4_password)).setText("secret7");
        bind.findViewById(R.id.action_affirm).performClick();
        // The binding goes to the server, and the screen finishes once it succeeds.
        StandInServer.idleMainLooperUntil(bind::isFinishing);

        assertTrue(bind.isFinishing());
        // The earlier broker and mail screens finish as well.
        assertTrue(choose.isFinishing());
        assertTrue(mail.isFinishing());
        JsonObject binding = server.state().getAsJsonArray("bindings").get(0).getAsJsonObject();
        assertEquals("80007", binding.get("login").getAsString());
        assertEquals("102", binding.get("brokerId").getAsString());
        assertEquals("Harbour-Live", binding.get("serverName").getAsString());

        // A fresh main screen, switched to the trade tab, should show the new account as signal
        // source once its data loads.
        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).check(R.id.toolbar_action_trade);
        StandInServer.idleMainLooperUntil(() -> "80007".equals(signalSource(main)));
        assertEquals("80007", signalSource(main));
        // Waits for the main screen's tabs before the test ends.
        Screens.awaitMain(main);
    }

    @Test
    public void aFollowBrokerOfABoundUserIsBoundWithoutAServer() throws Exception {
        // User 1 already has account 80001 bound at broker 102, so the broker screen skips the
        // e-mail check.
        server.state().getAsJsonArray("bindings").add(binding("80001", "102"));
        ChooseBrokerActivity choose = Robolectric.buildActivity(ChooseBrokerActivity.class).setup().get();
        RecyclerView brokers = loaded(choose);
        // The broker tap reads the bound flag, so the flag must be set before the click.
        awaitBound(choose);
        ((EditText) choose.findViewById(R.id.text_broker_name_input)).setText("Alpine");
        assertEquals("Follow brokers", rowText(brokers, 0));
        row(brokers, 1).performClick();

        // Bound already: no e-mail check, and a follow broker brings no server list.
        Intent toBind = next(choose);
        assertEquals(SocietyBindMT4Activity.class.getName(), toBind.getComponent().getClassName());
        SocietyBindMT4Activity bind = Robolectric.buildActivity(SocietyBindMT4Activity.class, toBind).setup().get();
        // Broker 101 has no server list, so the server choice is hidden.
        assertEquals(View.GONE, bind.findViewById(R.id.action_choose_server).getVisibility());
        ((EditText) bind.findViewById(R.id.edit_mt4_account)).setText("80002");
        // The platform holds the account: a wrong password is refused.
        ((EditText) bind.findViewById(R.id.edit_mt4_password)).setText("secret3");
        ShadowToast.reset();
        bind.findViewById(R.id.action_affirm).performClick();
        // The refusal comes from the server, so the test waits for its toast.
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong MT4 password", toastText());
        // A refused bind keeps the screen open for another try.
        assertFalse(bind.isFinishing());
        ((EditText) bind.findViewById(R.id.edit_mt4_password)).setText("secret2");
        bind.findViewById(R.id.action_affirm).performClick();
        StandInServer.idleMainLooperUntil(bind::isFinishing);

        // Index 1, after the binding added at the start; the new one is stored with broker 101 and
        // a current flag of 0.
        JsonObject added = server.state().getAsJsonArray("bindings").get(1).getAsJsonObject();
        assertEquals("80002", added.get("login").getAsString());
        assertEquals("101", added.get("brokerId").getAsString());
        assertEquals(0, added.get("currentFlag").getAsInt());
    }

    @Test
    public void aSearchUnderTwoCharactersListsNoBroker() throws Exception {
        // Bound, so that the screen's answer about the binding shows.
        server.state().getAsJsonArray("bindings").add(binding("80001", "102"));
        ChooseBrokerActivity choose = Robolectric.buildActivity(ChooseBrokerActivity.class).setup().get();
        RecyclerView brokers = loaded(choose);
        awaitBound(choose);
        EditText search = (EditText) choose.findViewById(R.id.text_broker_name_input);
        // "ha" matches broker 102 only, so the heading row plus one broker row make 2.
        search.setText("ha");
        assertEquals(2, brokers.getAdapter().getItemCount());

        // With its spaces dropped this is one character, fewer than the search needs.
        search.setText(" h ");
        // Only the empty view's row.
        assertEquals(1, brokers.getAdapter().getItemCount());
        // The adapter data is empty, so the one counted item is the empty view.
        assertTrue(((BaseQuickAdapter) brokers.getAdapter()).getData().isEmpty());
    }

    @Test
    public void aSearchMarksTheKeywordInTheBrokersName() throws Exception {
        server.state().getAsJsonArray("bindings").add(binding("80001", "102"));
        ChooseBrokerActivity choose = Robolectric.buildActivity(ChooseBrokerActivity.class).setup().get();
        RecyclerView brokers = loaded(choose);
        awaitBound(choose);
        ((EditText) choose.findViewById(R.id.text_broker_name_input)).setText("ha");
        Spanned name = (Spanned) ((TextView) row(brokers, 1)).getText();
        // A single colour span marks the match.
        ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The match ignores case: the search "ha" marks "Ha" at the start of the name.
        assertEquals("Ha", name.subSequence(name.getSpanStart(marks[0]), name.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void aWrongMailCodeIsRefused() throws Exception {
        // Opens the mail screen directly, with follow state and broker 101, skipping the screens
        // before it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailValidateActivity.class)
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", "FOLLOW").putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "101");
        EmailValidateActivity mail = Robolectric.buildActivity(EmailValidateActivity.class, intent).setup().get();
        String code = mailCode(mail, "me@example.com");
        ((EditText) mail.findViewById(R.id.edit_validate_code)).setText(code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        mail.findViewById(R.id.action_next).performClick();
        StandInServer.idleMainLooperUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Wrong verification code", toastText());
        // Nothing is started after a refused code.
        assertNull(shadowOf(mail).getNextStartedActivity());
    }

    @Test
    public void bindingWithoutAChosenServerIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocietyBindMT4Activity.class)
                .putParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", new java.util.ArrayList<android.os.Parcelable>());
        SocietyBindMT4Activity bind = Robolectric.buildActivity(SocietyBindMT4Activity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.edit_mt4_account)).setText("80007");
        ((EditText) bind.findViewById(R.id.edit_mt4_password)).setText("secret7");
        ShadowToast.reset();
        // The toast is read without waiting, so this refusal needs no server answer; the binding
        // list stays empty.
        bind.findViewById(R.id.action_affirm).performClick();

        assertEquals(bind.getString(R.string.message_not_choose_bserver), toastText());
        assertFalse(bind.isFinishing());
        assertEquals(0, server.state().getAsJsonArray("bindings").size());
    }

    /**
     * A binding entry as the server stores it, for user 1, with a current flag of 1.
     */
    public static JsonObject binding(String login, String brokerId) {
        JsonObject binding = new JsonObject();
        binding.addProperty("userId", 1);
        binding.addProperty("login", login);
        binding.addProperty("brokerId", brokerId);
        binding.addProperty("currentFlag", 1);
        return binding;
    }

    /** Asks for the mail code, and reads it as the mail would carry it. */
    private String mailCode(EmailValidateActivity mail, String address) throws InterruptedException {
        ((EditText) mail.findViewById(R.id.edit_used_email)).setText(address);
        // Asks the server to send a code; the countdown shows once the server has answered.
        mail.findViewById(R.id.action_get_validate_code).performClick();
        StandInServer.idleMainLooperUntil(() -> mail.findViewById(R.id.action_get_countdown).getVisibility() == View.VISIBLE);
        synchronized (server) {
            // Taken straight from the server's verifyCodes, under the address with "/8" appended,
            // while holding the server's lock.
            return server.state().getAsJsonObject("verifyCodes").getAsJsonObject(address + "/8").get("code").getAsString();
        }
    }

    /** The broker list once the brokers have arrived (its empty view then shows). */
    private static RecyclerView loaded(ChooseBrokerActivity choose) throws InterruptedException {
        RecyclerView brokers = (RecyclerView) choose.findViewById(R.id.recyclerview);
        // Before any search, the list holds no broker rows.
        StandInServer.idleMainLooperUntil(() -> brokers.getAdapter().getItemCount() == 1);
        return brokers;
    }

    /** The broker screen once it knows the user is bound, which a tap on a broker then reads. */
    private static void awaitBound(ChooseBrokerActivity choose) throws Exception {
        // Polls the screen's mt4Bound flag through Screens.flag until it is true, then asserts it.
        BooleanSupplier bound = Screens.flag(choose, "mt4Bound");
        StandInServer.idleMainLooperUntil(bound);
        assertTrue(bound.getAsBoolean());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String rowText(RecyclerView list, int position) {
        layout(list);
        return ((TextView) row(list, position)).getText().toString();
    }

    /**
     * Positions count the heading rows as well as the broker rows; the list is laid out first so
     * the row views exist.
     */
    public static View row(RecyclerView list, int position) {
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static void layout(RecyclerView list) {
        // An exact 480 by 1600 size, tall enough for every row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    public static String toastText() {
        // Takes the latest toast's view as a TextView; it throws if no toast has been shown since
        // the last reset.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String signalSource(RalrenexActivity main) {
        // Searches each tab's child fragments for a positions page whose view exists, and returns
        // the text of its signal source item, or null while that page or item is not yet there.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof TradeInterestFragment && page.getView() != null) {
                    RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
                    layout(list);
                    View source = list.findViewById(R.id.action_item_signal_sources);
                    return source == null ? null : ((TextView) source).getText().toString();
                }
            }
        }
        return null;
    }
}

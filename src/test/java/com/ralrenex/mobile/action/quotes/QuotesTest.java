/*
 * Tests for the quotes tab, the watchlist, the symbol search and the quote detail screen. Each
 * test runs against StandInServer's seeded symbols and EURUSD bars, together with the app's
 * `QuotesDao` store. Tests open screens through `open` or `openQuotesTab`, which record each
 * controller in `opened`, and `tearDown` later waits on the main screens among them. The server's
 * JSON state is changed and read only inside `synchronized (server)`, as `serverBid`, `login` and
 * the save test all do. Tests find rows by pager page and list position, and `idle` or
 * `idleMainLooperUntil` let background answers reach the views before anything is asserted.
 */
package com.ralrenex.mobile.action.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.quotes.QuotesDao;
import com.ralrenex.mobile.util.SocketManager;
import com.ralrenex.mobile.view.chart.AppCombinedChart;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import stubserver.StandInServer;

/**
 * The quotes tab against the stand-in server's quotes WebSocket: live lists, watchlist, search and
 * the quote detail.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built through `open` is added here, so `tearDown` can wait on each main
     * screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Builds 300 EURUSD bars, each four numbers derived from a close that starts at 1.08 and
        // rises 0.0001 per bar. For i = 0 the bar is about 1.07995, 1.0802, 1.0798 and 1.08.
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            float close = 1.08f + i * 0.0001f;
            ticks.append(i == 0 ? "" : ",").append("[").append(close - 0.00005f).append(",")
                    .append(close + 0.0002f).append(",").append(close - 0.0002f).append(",").append(close).append("]");
        }
        // Two symbols are in the foreign category, which fills the forex page. Gold is in usd and
        // US30 in cfd, and the guest token is bound to 0.
        server = StandInServer.shared("{\"tokens\":{\"guest\":0},\"quoteSymbols\":["
                + symbol("EURUSD", "Euro / US Dollar", "foreign", 5, "1.08512", 12) + ","
                + symbol("USDJPY", "US Dollar / Yen", "foreign", 3, "149.512", 15) + ","
                + symbol("XAUUSD", "Gold", "usd", 2, "1950.25", 35) + ","
                + symbol("US30", "Dow Jones 30", "cfd", 1, "35210.5", 30)
                + "],\"quoteTicks\":{\"EURUSD\":[" + ticks + "]}," + Screens.TICKER + "}");
        // Tests start logged out on the guest token; `login` replaces both for the tests that need
        // a user.
        UserEntity.setLoginState(false);
        UserEntity.setDeviceToken("guest");
    }

    /** The test ends once the main screen's tabs have their answers; TestBaseApplication then destroys the screens. */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            // Only `RalrenexActivity` screens are awaited, because `Screens.awaitMain` takes that
            // type.
            if (controller.get() instanceof RalrenexActivity) Screens.awaitMain((RalrenexActivity) controller.get());
        }
    }

    @Test
    public void aPushedPriceReachesItsRowAndTheFirstBatchSeedsTheStore() throws Exception {
        Fragment manager = openQuotesTab();
        // Page 1 of the pager is the forex list; page 0 is the watchlist.
        RecyclerView forex = list(manager, 1);
        StandInServer.idleMainLooperUntil(() -> forex.getAdapter().getItemCount() == 3);
        assertEquals(3, forex.getAdapter().getItemCount()); // header, EURUSD, USDJPY

        // The first price shown is kept so the wait below needs a later value.
        String first = rowText(forex, 1, R.id.text_buying_price);
        // The row must change and then match the server's current bid, which proves a pushed price
        // reached it and not just the first batch.
        StandInServer.idleMainLooperUntil(() -> !rowText(forex, 1, R.id.text_buying_price).equals(first)
                && rowText(forex, 1, R.id.text_buying_price).equals(serverBid("EURUSD")));
        assertEquals(serverBid("EURUSD"), rowText(forex, 1, R.id.text_buying_price));
        assertTrue(rowText(forex, 1, R.id.text_currency_name).startsWith("Euro / US Dollar\nEURUSD"));
        // A row is coloured by its direction as on the detail: 2 (up) green.
        ((QuotesEntity) ((BaseQuickAdapter) forex.getAdapter()).getItem(1)).isRise = 2;
        // The row has to be rebound before the new direction can show in its colour.
        forex.getAdapter().notifyItemChanged(1);
        idle();
        assertEquals(app.getResources().getColor(R.color.k_green), ((TextView) forex.getLayoutManager().findViewByPosition(1).findViewById(R.id.text_buying_price)).getCurrentTextColor());

        ArrayList<QuotesEntity> stored = new QuotesDao(app).queryByOriginal();
        assertEquals(4, stored.size());
        // All four symbols are stored, and US30 is the only one not marked hot.
        for (QuotesEntity quote : stored) assertEquals(!quote.code.equals("US30"), quote.isHot);
    }

    @Test
    public void leavingTheTabWhileASaveRunsFailsNoSave() throws Exception {
        // Many symbols, so that a save takes a while.
        synchronized (server) {
            for (int i = 0; i < 100; i++) {
                // One hundred extra symbols in category other make each save of a batch slow
                // enough for the screen to be left during it.
                server.state().getAsJsonArray("quoteSymbols").add(new JsonParser().parse(symbol("S" + i, "S" + i, "other", 5, "1.00000", 10)));
            }
        }
        // Any exception on any thread is collected here, so a failure on a background save thread
        // reaches the assertion instead of being lost.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            ActivityController<RalrenexActivity> controller = Robolectric.buildActivity(RalrenexActivity.class).setup();
            controller.get().findViewById(R.id.toolbar_action_quotes).performClick();
            idle();
            Screens.awaitMain(controller.get());
            Fragment manager = controller.get().getSupportFragmentManager().findFragmentByTag(QuotesManagerFragment.class.getName());
            // The fragment's save executor is read by reflection so the test can wait on it after
            // the screen is gone.
            ExecutorService saves = (ExecutorService) Screens.field(manager, "dbExecutor");
            RecyclerView forex = list(manager, 1);
            String price = rowText(forex, 1, R.id.text_buying_price);
            // A new batch has come and queued its save: the screen is left at once.
            StandInServer.idleMainLooperUntil(() -> !rowText(forex, 1, R.id.text_buying_price).equals(price));
            controller.pause().stop().destroy();
            // `awaitTermination` returns true only for a shut-down executor whose tasks have
            // finished, so this also checks that destroying the screen shut the saves down.
            assertTrue(saves.awaitTermination(20, TimeUnit.SECONDS));
        } finally {
            // The previous handler is restored even when the test fails, so later tests are
            // unaffected.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compares the list's text form so that any exception that was caught is printed in the
        // failure message.
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void addingASymbolFromItsDetailPutsItInTheWatchlistOnce() throws Exception {
        // `login` gives user id 1 and binds a token on the server, because the watchlist needs a
        // logged-in user.
        login("13800000001");
        Fragment manager = openQuotesTab();
        RecyclerView forex = list(manager, 1);
        StandInServer.idleMainLooperUntil(() -> forex.getAdapter().getItemCount() == 3);
        // Position 2 is the USDJPY row, the second symbol after the header.
        forex.getLayoutManager().findViewByPosition(2).performClick();
        Intent detail = shadowOf(manager.getActivity()).getNextStartedActivity();
        QuotesActivity activity = open(QuotesActivity.class, detail);
        assertEquals("US Dollar / Yen", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        activity.findViewById(R.id.action_add_optional).performClick();

        assertEquals(app.getString(R.string.label_added), ((TextView) activity.findViewById(R.id.action_add_optional)).getText().toString());
        QuotesDao dao = new QuotesDao(app);
        // Exactly one row is marked optional after the click.
        assertEquals(1, dao.queryByCategory("optional").size());
        int found = 0;
        // USDJPY still appears once among the original rows, so adding it did not store a second
        // copy.
        for (QuotesEntity quote : dao.queryByOriginal()) if (quote.code.equals("USDJPY")) found++;
        assertEquals(1, found);
        RecyclerView watchlist = list(manager, 0);
        idle();
        assertEquals(3, watchlist.getAdapter().getItemCount()); // header, USDJPY, footer
        assertTrue(rowText(watchlist, 1, R.id.text_currency_name).endsWith("USDJPY"));

        // A second click on the same button removes the symbol again.
        activity.findViewById(R.id.action_add_optional).performClick();
        assertEquals(0, dao.queryByCategory("optional").size());
    }

    @Test
    public void addingNeedsALogin() throws Exception {
        QuotesActivity activity = open(QuotesActivity.class, detailIntent(quote("EURUSD", "1.08512", 5)));
        // While logged out, the click leaves both the store and the button label unchanged.
        activity.findViewById(R.id.action_add_optional).performClick();
        assertEquals(0, new QuotesDao(app).queryByCategory("optional").size());
        assertEquals(app.getString(R.string.label_add_optional), ((TextView) activity.findViewById(R.id.action_add_optional)).getText().toString());
    }

    @Test
    public void editModeDeletesAWatchlistRowAndShowsTheEmptyList() throws Exception {
        login("13800000002");
        // Gold is stored as optional before the tab opens, so the watchlist loads it from the
        // store.
        QuotesEntity gold = quote("XAUUSD", "1950.25", 2);
        gold.category = "optional";
        new QuotesDao(app).insert(gold);
        Fragment manager = openQuotesTab();
        RecyclerView watchlist = showWatchlist(manager);
        // Three items are the header, the Gold row and the footer.
        StandInServer.idleMainLooperUntil(() -> watchlist.getAdapter().getItemCount() == 3);
        TextView edit = (TextView) manager.getView().findViewById(R.id.action_optional_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());

        // Entering edit mode turns the button's label into "complete" and shows each row's delete
        // area.
        edit.performClick();
        idle();
        assertEquals(app.getString(R.string.label_complete), edit.getText().toString());
        View row = watchlist.getLayoutManager().findViewByPosition(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_del).getVisibility());
        row.findViewById(R.id.action_quotes_del).performClick();
        idle();

        assertEquals(0, new QuotesDao(app).queryByCategory("optional").size());
        // The single remaining item is the empty view with its own add action.
        assertNotNull(watchlist.getLayoutManager().findViewByPosition(0).findViewById(R.id.action_empty_add_optional));
        assertEquals(1, watchlist.getAdapter().getItemCount());
        // The edit button is hidden once the watchlist is empty.
        assertEquals(View.GONE, edit.getVisibility());
    }

    @Test
    public void theWatchlistBelongsToTheUserAndLoggingOutEmptiesIt() throws Exception {
        login("13800000003");
        QuotesEntity gold = quote("XAUUSD", "1950.25", 2);
        gold.category = "optional";
        new QuotesDao(app).insert(gold);
        Fragment manager = openQuotesTab();
        RecyclerView watchlist = showWatchlist(manager);
        StandInServer.idleMainLooperUntil(() -> watchlist.getAdapter().getItemCount() == 3);
        assertEquals(3, watchlist.getAdapter().getItemCount());

        // A different user plus the change event makes the watchlist reload for that user, who has
        // nothing stored.
        login("13800000004");
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_QUOTES_CHANGE_OPTIONAL, true));
        idle();
        assertEquals(1, watchlist.getAdapter().getItemCount()); // the empty view

        // Back as user 3, the stored Gold row is still there, so the watchlist was not wiped by
        // the user switch.
        login("13800000003");
        assertEquals(1, new QuotesDao(app).queryByCategory("optional").size());
        // Logging out and posting the event both shows the empty view and clears every optional
        // row from the store.
        UserEntity.setLoginState(false);
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_QUOTES_CHANGE_OPTIONAL, true));
        idle();
        assertEquals(1, watchlist.getAdapter().getItemCount());
        assertTrue(new QuotesDao(app).queryByCategory("optional").isEmpty());
    }

    @Test
    public void searchFindsASymbolByPartOfItsCodeAndOpensIt() throws Exception {
        // The search reads the stored original symbols, not the server, so they are inserted
        // first.
        seedOriginals();
        OptionalSearchActivity activity = open(OptionalSearchActivity.class, null);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The results list stays hidden until something is typed.
        assertEquals(View.GONE, results.getVisibility());

        ((EditText) activity.findViewById(R.id.edit_source_input)).setText("JPY");
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        // A result row shows the name, two tabs, then the code.
        assertEquals("US Dollar / Yen\t\tUSDJPY", rowText(results, 0, R.id.text_search_result));

        results.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), detail.getComponent().getClassName());
        QuotesEntity picked = Parcels.unwrap(detail.getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
        assertEquals("USDJPY", picked.code);
        // Picking a result opens the detail and closes the search screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchHistoryKeepsTheStoredOrderAndClears() throws Exception {
        seedOriginals();
        QuotesDao dao = new QuotesDao(app);
        // XAUUSD is marked first and EURUSD second; the list is expected to show EURUSD in row 0
        // and Gold in row 1.
        dao.updateHistoryBySymbol("XAUUSD", 1);
        dao.updateHistoryBySymbol("EURUSD", 1);
        OptionalSearchActivity activity = open(OptionalSearchActivity.class, null);
        RecyclerView history = (RecyclerView) activity.findViewById(R.id.search_historys);
        idle();
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("Euro / US Dollar", rowText(history, 0, R.id.text_search_keyword));
        assertEquals("Gold", rowText(history, 1, R.id.text_search_keyword));
        // The hot list shows the three symbols seeded as hot, so US30 is left out.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.search_hot_datas)).getAdapter().getItemCount());

        activity.findViewById(R.id.action_clear_history).performClick();
        idle();
        assertTrue(dao.queryByHistory().isEmpty());
        // After clearing, the history list stays visible but holds only its empty layout.
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(1, history.getAdapter().getItemCount()); // the empty layout
    }

    @Test
    public void aPeriodChangeRequestsThatPeriodsHistoryAndFillsTheCharts() throws Exception {
        QuotesActivity activity = open(QuotesActivity.class, detailIntent(quote("EURUSD", "1.08512", 5)));
        AppCombinedChart main = (AppCombinedChart) activity.findViewById(R.id.chart_combined);
        TextView period = (TextView) activity.findViewById(R.id.action_time_zone);
        // The detail screen opens on the 1H period.
        assertEquals("1H", period.getText().toString());
        // 1H over ten days: 240 bars
        StandInServer.idleMainLooperUntil(() -> candles(main) == 240);
        assertEquals(240, candles(main));
        // The server ends the first connection with a close frame that carries no status.
        SocketManager sockets = (SocketManager) Screens.field(activity, "socketManager");
        // Reaches the current WebSocket and its listener through reflection, so the test can
        // deliver frames to it directly.
        WebSocket first = (WebSocket) Screens.field(sockets, "webSocket");
        WebSocketListener firstListener = (WebSocketListener) Screens.field(first, "listener");
        // 1005 is the standard WebSocket code for a close frame that carries no status.
        firstListener.onClosing(first, 1005, "");

        period.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView items = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerview);
        idle();
        // The period popup lists nine periods, and index 5 is 4H.
        assertEquals(9, items.getAdapter().getItemCount());
        assertEquals("4H", rowText(items, 5, R.id.action_time_zone));
        items.getLayoutManager().findViewByPosition(5).performClick();
        // 4H over thirty days: 180 bars, with the three MA lines over them
        StandInServer.idleMainLooperUntil(() -> candles(main) == 180);
        assertEquals("4H", period.getText().toString());
        assertEquals(180, candles(main));
        // The first connection's last frames and its end, a close or a failure, come after the second has started.
        BooleanSupplier beating = Screens.flag(sockets, "heartbeatActive");
        // The wait ends once the heartbeat is running again, which means the second connection is
        // up.
        StandInServer.idleMainLooperUntil(beating);
        WebSocket second = (WebSocket) Screens.field(sockets, "webSocket");
        // A greeting would start the screen's exchange again, with the history request (step 1).
        firstListener.onMessage(first, "{\"success\":true,\"code\":\"200\",\"id\":\"old\"}");
        idle();
        // The step is still past 1, so the stale greeting from the first socket did not restart
        // the exchange.
        assertTrue((int) Screens.field(Screens.field(Screens.field(sockets, "messageHandler"), "listener"), "step") > 1);
        firstListener.onClosed(first, 1000, "");
        firstListener.onFailure(first, new IOException("reset"), null);
        // The late close and failure of the first socket neither replace the second socket nor
        // stop its heartbeat.
        assertSame(second, Screens.field(sockets, "webSocket"));
        assertTrue(beating.getAsBoolean());
        LineData lines = part(main, LineData.class);
        float lastFive = 0;
        // The closes for i = 295 to 299 run from 1.1095 to 1.1099. Their average, about 1.1097,
        // must be the MA5 value at the last of the 180 points.
        for (int i = 295; i < 300; i++) lastFive += 1.08f + i * 0.0001f;
        assertEquals(lastFive / 5, lines.getDataSetByIndex(0).getEntryForIndex(179).getY(), 1e-5);
        // The third MA line has one entry per bar, the same as the candles.
        assertEquals(180, lines.getDataSetByIndex(2).getEntryCount());
        CombinedData sub = (CombinedData) ((AppCombinedChart) activity.findViewById(R.id.chart_combined_counterpart)).getData();
        // The lower chart's first data set also has one entry for each of the 180 bars.
        assertEquals(180, sub.getAllData().get(0).getDataSetByIndex(0).getEntryCount());
        assertTrue(((TextView) activity.findViewById(R.id.text_ma_5)).getText().toString().startsWith("MA5:"));

        // The system starts the screen in the manifest's orientation (Robolectric leaves it
        // unspecified): one zoom tap turns it to landscape.
        activity.setRequestedOrientation(app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        // With the manifest's orientation applied, a single zoom tap is enough to request
        // landscape.
        activity.findViewById(R.id.action_screen_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void liveDetailPricesComeBackAfterTheScreenWasStopped() throws Exception {
        // The starting bid of 1.00000 differs from the server's bid, so a match below can only
        // come from a live price.
        ActivityController<QuotesActivity> controller = Robolectric.buildActivity(QuotesActivity.class,
                detailIntent(quote("EURUSD", "1.00000", 5))).setup();
        opened.add(controller);
        TextView buy = (TextView) controller.get().findViewById(R.id.text_buy_price);
        StandInServer.idleMainLooperUntil(() -> candles((AppCombinedChart) controller.get().findViewById(R.id.chart_combined)) > 0);
        // Pausing and stopping the screen, then starting and resuming it, checks that live prices
        // come back after the screen was stopped.
        controller.pause().stop();
        controller.start().resume();

        // the day bars, the ping and the dropped first answer come one heartbeat (3 s) apart
        StandInServer.idleMainLooperUntil(() -> buy.getText().toString().equals(serverBid("EURUSD")));
        StandInServer.idleMainLooperUntil(() -> buy.getText().toString().equals(serverBid("EURUSD")));
        assertEquals(serverBid("EURUSD"), buy.getText().toString());
        // The day's high label is filled again after the restart as well.
        assertTrue(((TextView) controller.get().findViewById(R.id.text_current_highest)).getText().toString().startsWith("High "));
    }

    @Test
    public void pricesAreTrimmedToTheSymbolsDigitsAndTheSpreadCountsPoints() throws Exception {
        // Five digits cut 1.085129876 to 1.08512; rounding would have given 1.08513.
        QuotesEntity euro = quote("EURUSD", "1.085129876", 5);
        euro.selPrice = "1.0852498";
        QuotesActivity activity = open(QuotesActivity.class, detailIntent(euro));
        assertEquals("1.08512", ((TextView) activity.findViewById(R.id.text_buy_price)).getText().toString());
        // 1.0852498 is cut to 1.08524, which again is not the rounded 1.08525.
        assertEquals("1.08524", ((TextView) activity.findViewById(R.id.text_sell_price)).getText().toString());

        Fragment manager = openQuotesTab();
        RecyclerView forex = list(manager, 1);
        StandInServer.idleMainLooperUntil(() -> forex.getAdapter().getItemCount() == 3);
        // The spread column shows the server's spread of 12 and 15 as whole points.
        assertEquals("12", rowText(forex, 1, R.id.text_spread));
        assertEquals("15", rowText(forex, 2, R.id.text_spread));
    }

    private Fragment openQuotesTab() throws Exception {
        RalrenexActivity activity = open(RalrenexActivity.class, null);
        // The quotes tab is reached through the main screen's toolbar, as a user would reach it.
        activity.findViewById(R.id.toolbar_action_quotes).performClick();
        idle();
        Fragment manager = activity.getSupportFragmentManager().findFragmentByTag(QuotesManagerFragment.class.getName());
        assertNotNull(manager);
        // The second idle lets the pager create its page fragments before callers read them.
        idle();
        return manager;
    }

    /** Waits for the first batch, then turns to the watchlist page. */
    private static RecyclerView showWatchlist(Fragment manager) throws InterruptedException {
        StandInServer.idleMainLooperUntil(() -> list(manager, 1).getAdapter().getItemCount() == 3);
        ((ViewPager) manager.getView().findViewById(R.id.quotes_views_container)).setCurrentItem(0, false);
        return list(manager, 0);
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // `setup` runs the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static RecyclerView list(Fragment manager, int page) {
        ViewPager pager = (ViewPager) manager.getView().findViewById(R.id.quotes_views_container);
        // The adapter is the tab library's page adapter, which returns the fragment created for
        // each page.
        Fragment fragment = ((com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter) pager.getAdapter()).getPage(page);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // A row that is not laid out gives "" instead of throwing, so polling lambdas can call
        // this before the list fills.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int candles(AppCombinedChart chart) {
        // A chart with no data, or with no candle part, counts as 0 candles.
        CandleData candles = chart.getData() == null ? null : part(chart, CandleData.class);
        return candles == null ? 0 : candles.getDataSetByIndex(0).getEntryCount();
    }

    private static <T> T part(AppCombinedChart chart, Class<T> type) {
        for (ChartData<?> data : ((CombinedData) chart.getData()).getAllData()) {
            // Returns the first part of the combined data that has the given type, or null when
            // there is none.
            if (type.isInstance(data)) return type.cast(data);
        }
        return null;
    }

    private String serverBid(String code) {
        synchronized (server) {
            // Reads the bid under the server's lock, as the pushes change it; an unknown code
            // gives null.
            for (com.google.gson.JsonElement symbol : server.state().getAsJsonArray("quoteSymbols")) {
                JsonObject object = symbol.getAsJsonObject();
                if (object.get("code").getAsString().equals(code)) return object.get("bid").getAsString();
            }
        }
        return null;
    }

    private void seedOriginals() {
        QuotesDao dao = new QuotesDao(app);
        String[][] symbols = {{"EURUSD", "Euro / US Dollar"}, {"USDJPY", "US Dollar / Yen"}, {"XAUUSD", "Gold"}, {"US30", "Dow Jones 30"}};
        for (String[] symbol : symbols) {
            QuotesEntity quote = quote(symbol[0], "1.0", 1);
            quote.name = symbol[1];
            quote.isOriginal = 1;
            // Each symbol but US30 is marked hot, matching what the first server batch stores.
            quote.isHot = !symbol[0].equals("US30");
            dao.insert(quote);
        }
    }

    private void login(String mobile) {
        UserEntity user = new UserEntity();
        user.mobile = mobile;
        // The id is taken from the digits after the seventh character: "13800000001".substring(7)
        // is "0001", which gives 1.
        user.id = Integer.parseInt(mobile.substring(7));
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        String token = "token-" + mobile;
        UserEntity.setDeviceToken(token);
        synchronized (server) {
            // A token for this user is bound on the server, so requests sent with it act as this
            // user.
            server.tokens().addProperty(token, user.id);
        }
    }

    private static Intent detailIntent(QuotesEntity quote) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class);
        // The quote is wrapped with Parceler under the same extra key that the search screen puts
        // on its detail intent.
        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(quote));
        return intent;
    }

    private static QuotesEntity quote(String code, String bid, int digits) {
        QuotesEntity quote = new QuotesEntity();
        quote.code = code;
        quote.name = code;
        quote.symbolId = code;
        // Buy and sell both start at the given bid; a test that needs a different sell price sets
        // it afterwards.
        quote.buyPrice = bid;
        quote.selPrice = bid;
        quote.digits = digits;
        quote.category = "foreign";
        return quote;
    }

    private static String symbol(String code, String name, String category, int digits, String bid, int spread) {
        // Builds one quoteSymbols entry, so the symbols seeded in `setUp` and in the save test
        // have the same shape.
        return "{\"code\":\"" + code + "\",\"symbolId\":\"" + code + "\",\"description\":\"" + name + "\",\"category\":\""
                + category + "\",\"digits\":" + digits + ",\"bid\":\"" + bid + "\",\"spread\":" + spread + "}";
    }

    private static void idle() throws InterruptedException {
        // Five rounds of a 20 ms sleep and then a main-looper idle give background threads time to
        // post results that the next round then runs.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}

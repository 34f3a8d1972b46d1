/*
 * Shows a four-tab quotes pager and keeps a websocket subscription that delivers quote batches.
 * Each batch goes to the visible tab and is saved to a local SQLite store on one background
 * thread. The first batch seeds originalQuotes from or into the database, and every tab refreshes
 * against that list. socketDisconnected gates all refreshes. cachedQuotes softly holds the last
 * batch, which is shared by the socket callback, the page listener and the save task. onCreate
 * builds the helpers and onViewReady builds the pager. onResume subscribes when disconnected, and
 * onDestroy closes the socket, then the database after queued saves.
 */
package com.ralrenex.mobile.action.quotes;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.type.TypeToken;
import com.cunoraz.gifview.library.GifView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.quotes.QuotesDao;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.SocketManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.WebSocket;
import okhttp3.Request;

public class QuotesManagerFragment extends BaseFragment {

  private ViewPager viewPager;
  private GifView progressView;
  private CheckedTextView editCheckView;
  private FragmentPagerItemAdapter tabPagerAdapter;

  private final ArrayList<QuotesEntity> originalQuotes = new ArrayList<>();

  private AnimHelper animHelper;
  /**
   * Starts true so the first onResume subscribes. Any message or data request clears it and a
   * failure sets it again; while it is true, refreshPage and page selection do nothing.
   */
  private boolean socketDisconnected = true;
  private SocketManager socketManager;
  private QuotesDao dbHelper;
  private ExecutorService dbExecutor;
  /**
   * Holds the last batch softly, so the collector may clear it under memory pressure; every reader
   * null-checks get().
   */
  private SoftReference<List<QuotesEntity>> cachedQuotes;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_quotes_manager_layout;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    animHelper = new AnimHelper(context);
    socketManager = SocketManager.newInstance();
    dbHelper = new QuotesDao(context);
    // A single thread runs saves one at a time in queue order, which lets the close task queued in
    // onDestroy run after them.
    dbExecutor = Executors.newSingleThreadExecutor();
  }

  @Override
  protected void onViewReady(View rootView) {
    progressView = (GifView) rootView.findViewById(R.id.quotes_list_progress_layout);
    progressView.play();

    editCheckView = (CheckedTextView) rootView.findViewById(R.id.action_optional_edit);
    editCheckView.setOnClickListener(editClickListener);

    tabPagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
        FragmentPagerItems.with(context)
        .add(R.string.navigation_tab_optional, OptionalFragment.class)
        .add(R.string.navigation_tab_forex, ForexFragment.class)
        .add(R.string.navigation_tab_commodity, CommodityFragment.class)
        .add(R.string.navigation_tab_stock_index, StockIndexQuotesFragment.class)
        .create());

    viewPager = (ViewPager) rootView.findViewById(R.id.quotes_views_container);
    // With four pages, a limit of four keeps every created page attached, so switching tabs does
    // not destroy the other lists.
    viewPager.setOffscreenPageLimit(4);
    viewPager.setAdapter(tabPagerAdapter);
    // Called before the listener is added, so this initial selection of the second tab triggers no
    // onPageSelected.
    viewPager.setCurrentItem(1);
    viewPager.addOnPageChangeListener(pageChangeListener);

    SmartTabLayout tabLayout = (SmartTabLayout) rootView.findViewById(R.id.tabs);
    tabLayout.setViewPager(viewPager);
  }

  public Fragment getCurrentShowFragment() {
    return tabPagerAdapter.getPage(viewPager.getCurrentItem());
  }

  @Override
  public void onResume() {
    super.onResume();
    socketManager.onResume();
    // Only a recorded failure, or never having connected, leads to a new subscription.
    if (socketDisconnected) {
      subscribeQuotes();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    socketManager.onStop();
  }

  @Override public void onStop() {
    super.onStop();
    socketManager.onStop();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    socketManager.closeSocket();
    // shutdown still runs saves that are already queued but accepts no new ones. The database is
    // closed on the executor too, after them, so no save is left with a closed handle.
    dbExecutor.execute(new Runnable() {
      @Override
      public void run() {
        dbHelper.close();
      }
    });
    dbExecutor.shutdown();
  }

  /**
   * A true flag shows the action checked with the edit label; false hides it and leaves it
   * unchecked with the complete label.
   */
  public void setShowOptionalAction(boolean flag) {
    if (flag) {
      animHelper.showAnimView(editCheckView);
    } else {
      animHelper.hideView(editCheckView, true);
    }
    editCheckView.setChecked(flag);
    editCheckView.setText(flag ? R.string.label_edit : R.string.label_complete);
  }

  private void subscribeQuotes() {
    // The JSON key is appended unencoded to the socket URL.
    String params = "{\"key\":\"YOUR_API_KEY\"}";
    Request request = socketManager.createConnection(
        NetworkService.QUOTES_SOCKET_URL + params);
    socketManager.newSocketConnection(request, new SocketManager.SocketListener() {

      @Override
      public void onHandleFailure(int code, String reason) {
        // Marking the socket disconnected makes the next onResume subscribe again.
        socketDisconnected = true;
      }

      @Override
      public void onHandleMessage(String response, SocketManager.Behavior behavior, boolean isPush) {
        socketDisconnected = false;
        // The loading animation is hidden once the first message of any behavior arrives.
        if (progressView.getVisibility() == View.VISIBLE) {
          progressView.setVisibility(View.GONE);
        }
        if (behavior == SocketManager.Behavior.QUOTES) {
          List<QuotesEntity> quotes = new com.google.gson.Gson().fromJson(response,
              new TypeToken<List<QuotesEntity>>() {
              }.getType());
          // Only the first batch seeds originalQuotes. If that batch is empty, seeding is tried
          // again on the next one.
          if (originalQuotes.isEmpty()) {
            initOriginalQuotes(quotes);
          }
          // Only the visible tab is refreshed here; other tabs get the cached batch when they are
          // selected.
          refreshPage(viewPager.getCurrentItem(), quotes);
        }
      }

      @Override
      public void onHeartbeat(WebSocket webSocket) {
      }

      @Override
      public void onRequestNewDatas(WebSocket webSocket, String response) {
        socketDisconnected = false;
        if (webSocket != null) {
          // A data request is answered with the fixed request message on the same socket; a null
          // socket is skipped.
          webSocket.send("{\"code\":\"002\"}");
        }
      }
    });
  }

  /**
   * The batch is stored before the page check, so selection can reuse it later. For example, pos 2
   * gives CommodityFragment refreshQuotes(its type, originalQuotes, batch), followed by a queued
   * save; a page that is not a QuotesAbsFragment gets neither.
   */
  private void refreshPage(int pos, List<QuotesEntity> serverQuotes) {
    if (socketDisconnected) {
      return;
    }
    cachedQuotes = new SoftReference<>(serverQuotes);
    Fragment fragment = tabPagerAdapter.getPage(pos);
    if (fragment instanceof QuotesAbsFragment) {
      ((QuotesAbsFragment) fragment).refreshQuotes(((QuotesAbsFragment) fragment).getQuotesType(),
          originalQuotes, serverQuotes);
      dbExecutor.execute(saveQuotesTask);
    }
  }

  // Writes the latest received quotes into the local database on the executor thread.
  private final Runnable saveQuotesTask = new Runnable() {

    // The handle is kept across runs and reopened only when null or no longer open.
    SQLiteDatabase database;

    @Override
    public void run() {
      if (this.database == null || !this.database.isOpen()) {
        this.database = dbHelper.getWritableDatabase();
      }
      // cachedQuotes is read when the task runs, not when it was queued, so a newer batch replaces
      // an older one. A cleared reference means nothing is saved.
      List<QuotesEntity> latestQuotes = cachedQuotes.get();
      if (latestQuotes != null) {
        for (QuotesEntity q : latestQuotes) {
          // Rows are upserted by code: a new code is inserted whole, and an existing row has only
          // its ID, prices, digits and rise flag overwritten.
          QuotesEntity cacheEntity = dbHelper.queryBySymbolName(database, q.code);
          if (cacheEntity == null) {
            dbHelper.insert(database, q);
          } else {
            cacheEntity.symbolId = q.symbolId;
            cacheEntity.selPrice = q.selPrice;
            cacheEntity.buyPrice = q.buyPrice;
            cacheEntity.digits = q.digits;
            cacheEntity.isRise = q.isRise;
            dbHelper.updateQuotesBySymbolCode(database, q.code, cacheEntity);
          }
        }
      }
    }
  };

  /**
   * If no original rows exist, every quote is inserted and the batch itself becomes
   * originalQuotes. Otherwise only codes missing from the database are inserted, and
   * originalQuotes is reloaded from stored originals. For example, an empty store and a 20-quote
   * batch give 20 inserts and 20 originals.
   */
  private void initOriginalQuotes(List<QuotesEntity> original) {
    final SQLiteDatabase database = dbHelper.getWritableDatabase();
    boolean isNeedInsert = dbHelper.queryByOriginalCount(database) == 0;
    // Symbols marked as hot
    ArrayList<String> hotCodes = new ArrayList<>();
    hotCodes.add("XAUUSD");
    hotCodes.add("EURUSD");
    hotCodes.add("USDJPY");
    hotCodes.add("GBPUSD");
    hotCodes.add("USDCNH");
    hotCodes.add("USOil");
    for (QuotesEntity q : original) {
      q.isOriginal = 1;
      // isHot is true only for an exact, case-sensitive match with one of the six codes.
      q.isHot = hotCodes.contains(q.code);
      if (isNeedInsert ||dbHelper.queryBySymbolName(database, q.code) == null) {
        dbHelper.insert(database, q);
      }
    }
    originalQuotes.addAll(isNeedInsert ? original : dbHelper.queryByOriginal(database));
    // This closes the handle this method opened; the save task reopens its own when it finds it
    // closed.
    database.close();
  }

  /**
   * True leaves the action unchecked with the complete label and starts list editing on tab 0.
   * False leaves it checked with the edit label and finishes editing. Only the first page is
   * affected.
   */
  private void setEditMode(boolean editMode) {
    editCheckView.setChecked(!editMode);
    editCheckView.setText(editMode ? R.string.label_complete : R.string.label_edit);
    Fragment fragment = tabPagerAdapter.getPage(0);
    if (fragment instanceof OptionalFragment) {
      if (editMode) {
        ((OptionalFragment) fragment).onEditList();
      } else {
        ((OptionalFragment) fragment).onCompleteOptional();
      }
    }
  }

  private View.OnClickListener editClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // CheckedTextView does not toggle on click; the checked state, set by setEditMode, means not
      // editing, so a checked tap enters edit mode.
      setEditMode(editCheckView.isChecked());
    }
  };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    final ArrayList<QuotesEntity> pageQuotes = new ArrayList<>();

    @Override
    public void onPageSelected(int position) {
      if (socketDisconnected) {
        return;
      }
      // The edit action is shown only on the first tab, and only while its optional list is not
      // empty.
      boolean showEditAction = position == 0;
      if (showEditAction) {
        Fragment fragment = tabPagerAdapter.getPage(position);
        if (fragment instanceof OptionalFragment) {
          showEditAction = !((OptionalFragment) fragment).isEmpty();
        }
      }
      setShowOptionalAction(showEditAction);
      if (position != 0) {
        // Leaving the first tab always ends edit mode there.
        setEditMode(false);
      }
      // The selected page gets the latest batch, so its prices and the save queued by it are
      // those last received; pageQuotes, which stays empty, stands in only while there is none.
      List<QuotesEntity> latestQuotes = cachedQuotes == null ? null : cachedQuotes.get();
      refreshPage(position, latestQuotes == null ? pageQuotes : latestQuotes);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };
}

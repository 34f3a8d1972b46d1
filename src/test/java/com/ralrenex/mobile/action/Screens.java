package com.ralrenex.mobile.action;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.home.HomeFragment;
import com.ralrenex.mobile.action.quotes.QuotesManagerFragment;
import com.ralrenex.mobile.action.trade.HistoryFragment;
import com.ralrenex.mobile.action.trade.TradeInterestFragment;
import com.ralrenex.mobile.entitys.UserEntity;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * What a test waits for before it ends: the answers its screens asked for. An answer that came
 * later would run inside the next test; TestBaseApplication destroys the screens after the test.
 */
public final class Screens {

    /** One chart for the home tab's ticker: an answer without charts changes nothing to wait for. */
    public static final String TICKER = "\"charts\":[{\"id\":\"c0\",\"rank\":1,\"nickname\":\"Top\",\"rate\":\"1%\"}]";

    private Screens() {
    }

    /** Waits until no refresh layout of the screen, hidden tabs included, is refreshing. */
    public static void awaitRefreshed(Activity screen) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        StandInServer.idleMainLooperUntil(() -> refreshed(root));
        assertTrue(screen + " still refreshing", refreshed(root));
    }

    /**
     * Waits until each tab the main screen has opened shows its answers: the home tab its banners,
     * ticker and topics (or their empty view), the quotes tab its first prices, the trade tab its
     * positions (when logged in) and its history's statistics, and no refresh layout is refreshing.
     * The home banner and ticker are its list's header, which an empty list does not show, and the
     * statistics the history's: they are read from the tabs.
     */
    public static void awaitMain(RalrenexActivity main) throws Exception {
        List<BooleanSupplier> shown = new ArrayList<>();
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                ViewPager banner = (ViewPager) ((ViewGroup) field(tab, "bannerView")).getChildAt(0);
                ViewGroup ticker = (ViewGroup) field(tab, "noticeLayout");
                BaseQuickAdapter topics = (BaseQuickAdapter) ((RecyclerView) tab.getView().findViewById(R.id.home_views_container)).getAdapter();
                shown.add(() -> banner.getAdapter() != null && ticker.getChildCount() > 0 && loaded(topics));
            } else if (tab instanceof QuotesManagerFragment) {
                View progress = tab.getView().findViewById(R.id.quotes_list_progress_layout);
                shown.add(() -> progress.getVisibility() == View.GONE);
            }
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                if (page instanceof TradeInterestFragment && UserEntity.checkLoginState()) {
                    BaseQuickAdapter positions = (BaseQuickAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerview)).getAdapter();
                    shown.add(() -> loaded(positions));
                } else if (page instanceof HistoryFragment) {
                    TextView statistics = (TextView) field(page, "allProfitText");
                    shown.add(() -> statistics.length() > 0);
                }
            }
        }
        View root = main.getWindow().getDecorView();
        shown.add(() -> refreshed(root));
        BooleanSupplier all = () -> shown.stream().allMatch(BooleanSupplier::getAsBoolean);
        StandInServer.idleMainLooperUntil(all);
        assertTrue("the main screen's answers", all.getAsBoolean());
    }

    /**
     * Shows the list's last row, whose showing asks for the next page, and waits until that row
     * says there is no more: the answers to the list's pages have come.
     */
    public static void awaitListEnd(RecyclerView list) throws InterruptedException {
        BooleanSupplier ended = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            RecyclerView.ViewHolder end = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            return end != null && end.itemView instanceof TextView && "No more data".equals(((TextView) end.itemView).getText().toString());
        };
        StandInServer.idleMainLooperUntil(ended);
        assertTrue("the list's last page", ended.getAsBoolean());
    }

    /** Lays the list out and scrolls it to its end, which asks for the next page, until done holds. */
    public static void loadMoreUntil(RecyclerView list, BooleanSupplier done) throws InterruptedException {
        StandInServer.idleMainLooperUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return done.getAsBoolean();
        });
    }

    /** Counts the texts the view is given from now on: an answer that shows the same text again counts too. */
    public static AtomicInteger texts(TextView view) {
        AtomicInteger given = new AtomicInteger();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                given.incrementAndGet();
            }
        });
        return given;
    }

    /**
     * Sets the screen up and counts the changes its list of the given id is told of from the
     * screen's creation on: an answer that leaves the list empty counts too.
     */
    public static AtomicInteger changes(ActivityController<?> screen, int list) {
        AtomicInteger told = new AtomicInteger();
        View view = screen.create().get().findViewById(list);
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    told.incrementAndGet();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    told.incrementAndGet();
                }
            });
        } else {
            ((AdapterView<?>) view).getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    told.incrementAndGet();
                }
            });
        }
        screen.start().postCreate(null).resume().visible().topActivityResumed(true);
        return told;
    }

    /** A screen's field, for what it holds but shows only later or elsewhere. */
    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A screen's boolean field, read as it changes: for an answer the screen keeps until a tap. */
    public static BooleanSupplier flag(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return () -> {
            try {
                return field.getBoolean(owner);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    private static boolean loaded(BaseQuickAdapter list) {
        return list.getData().size() > 0 || list.getEmptyViewCount() > 0;
    }

    private static boolean refreshed(View view) {
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) return false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!refreshed(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }
}

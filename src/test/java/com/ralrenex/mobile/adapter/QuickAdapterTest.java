package com.ralrenex.mobile.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrenex.mobile.adapter.my.BankSelectorAdapter;
import com.ralrenex.mobile.entitys.BankEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The list rules the screens rest on, through the app's bank list adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

    private RecyclerView recyclerView;
    private final List<BankEntity> banks = new ArrayList<>();
    private BankSelectorAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(null);
        activity.setContentView(recyclerView);
        adapter = new BankSelectorAdapter(banks);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Test
    public void withAHeaderAnItemClickGivesTheDataIndex() {
        adapter.addHeaderView(new TextView(recyclerView.getContext()));
        banks.add(bank("first"));
        banks.add(bank("second"));
        adapter.notifyDataSetChanged();
        final int[] clicked = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = position;
            }
        });
        layout();

        View secondRow = recyclerView.getLayoutManager().findViewByPosition(2);
        assertEquals("second", ((TextView) secondRow).getText().toString());
        secondRow.performClick();

        assertEquals(1, clicked[0]);
        assertSame(banks.get(1), adapter.getItem(clicked[0]));
        // The header row counts in getItemCount, so the last position is no data index.
        assertNull(adapter.getItem(adapter.getItemCount() - 1));
    }

    @Test
    public void aShortPageEndsLoadingMore() {
        final int[] requests = {0};
        adapter.disableLoadMoreIfNotFullPage(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requests[0]++;
                // The next page has 5 rows of 20: as the screens do, it is the last one.
                int start = banks.size();
                for (int i = 0; i < 5; i++) banks.add(bank("more" + i));
                adapter.loadMoreComplete();
                adapter.loadMoreEnd();
                adapter.notifyItemRangeInserted(start, 5);
            }
        }, recyclerView);
        for (int i = 0; i < 20; i++) banks.add(bank("bank" + i));
        adapter.notifyItemRangeInserted(0, 20);

        scrollToEnd();
        assertEquals(1, requests[0]);
        assertEquals(25 + 1, adapter.getItemCount());

        scrollToEnd();
        assertEquals(1, requests[0]);
        View endRow = recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertEquals("No more data", ((TextView) endRow).getText().toString());
    }

    private void scrollToEnd() {
        layout();
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        layout();
        shadowOf(Looper.getMainLooper()).idle();
        layout();
    }

    private void layout() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    private static BankEntity bank(String name) {
        BankEntity bank = new BankEntity();
        bank.name = name;
        return bank;
    }
}

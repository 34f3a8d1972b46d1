/*
 * Shows the quotes in the foreign category as a vertical list below one header row. The list is
 * filled once from the full quote list, and after that only its prices change. On its first FOREX
 * call, refreshQuotes builds forexList and codeIndex, which maps each row position to its code
 * hash; later calls look up rows through that map and rewrite buy and sell prices. The adapter is
 * created in onViewReady, so that must happen before the first refresh. Tapping a row opens
 * QuotesActivity for that quote.
 */
package com.ralrenex.mobile.action.quotes;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.decoration.header.HeaderItemDecoration;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.quotes.QuotesCommonAdapter;
import com.ralrenex.mobile.entitys.QuotesEntity;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ForexFragment extends QuotesAbsFragment {

    private ArrayList<QuotesEntity> forexList = new ArrayList<>();

    private QuotesCommonAdapter forexAdapter;

    @Override
    protected void refreshQuotes(QuotesType type, List<QuotesEntity> rawData, List<QuotesEntity> data) {
        if (type == QuotesType.FOREX) {
            // forexList is empty only before the first fill, so this branch runs once; later calls
            // only update prices for rows already present.
            if (forexList.isEmpty()) {
                // header row
                QuotesEntity headerData = new QuotesEntity();
                headerData.type = 1140;
                forexList.add(headerData);

                // Position 0 is the header row, so numbering starts at 1 and every key in
                // codeIndex is a valid index into forexList.
                int index = 1;
                final int size = rawData.size();
                for (int i = 0; i < size; i++) {
                    QuotesEntity ele = rawData.get(i);
                    if (!TextUtils.isEmpty(ele.category)) {
                        // Only entries whose category is foreign are listed. Each one is the same
                        // object as in rawData, now marked with type 2018.
                        if (ele.category.equals("foreign")) {
                            ele.type = 2018;
                            forexList.add(ele);

                            // Example: with rawData categories cfd, foreign and foreign, the two
                            // foreign entries land at positions 1 and 2, and those become the keys
                            // mapped to their code hashes.
                            codeIndex.put(index, ele.code.hashCode());
                            index++;
                        }
                    }
                }
                forexAdapter.setNewData(forexList);
            } else {
                for (QuotesEntity quote : data) {
                    // A code with no matching hash gives -1 and is skipped. For a match, keyAt
                    // gives the row position whose buy and sell prices are overwritten and pushed
                    // to the adapter.
                    int dataIndex = codeIndex.indexOfValue(quote.code.hashCode());
                    if (dataIndex > -1) {
                        int key = codeIndex.keyAt(dataIndex);
                        QuotesEntity row = forexList.get(key);
                        row.buyPrice = quote.buyPrice;
                        row.selPrice = quote.selPrice;
                        forexAdapter.setData(key, row);
                    }
                }
            }
        }
    }

    @Override
    protected void onViewReady(View rootView) {
        RecyclerView forexRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        forexRecycler.setLayoutManager(layoutManager);

        // With change animations disabled, each price update from setData redraws the row without
        // a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) forexRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        forexRecycler.addItemDecoration(new HeaderItemDecoration.Builder(1140)
                .setDividerId(R.color.transparent)
                .enableDivider(false).create());

        forexAdapter = new QuotesCommonAdapter(forexList);
        forexAdapter.setOnItemClickListener(itemClickListener);
        forexAdapter.bindToRecyclerView(forexRecycler);

        forexAdapter.setDeleteActionState(false);
        forexRecycler.setAdapter(forexAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forex_layout;
    }

    @Override
    protected QuotesType getQuotesType() {
        return QuotesType.FOREX;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // No detail screen opens while delete mode is on. Otherwise the row's quote is wrapped
            // with Parceler and passed to QuotesActivity.
            if (!forexAdapter.isDeleteActionState()) {

                QuotesEntity item = forexAdapter.getItem(position);
                Intent intent = new Intent(context, QuotesActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(item));
                startActivity(intent);
            }
        }
    };

    // list position -> hash of the quote code
    private final SparseIntArray codeIndex = new SparseIntArray();
}

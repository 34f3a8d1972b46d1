/*
 * Shows the dollar and oil quotes as a vertical list below one header row. The list is filled once
 * from the full quote list, and after that only its prices change. refreshQuotes holds the data
 * flow: its first COMMODITY call builds commodityList and codeIndex, the map from row position to
 * code hash, and later calls use that map to find each row and rewrite its prices. onViewReady has
 * to run first, because refreshQuotes hands its data to the adapter created there. Tapping a row
 * opens QuotesActivity with that quote.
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

public class CommodityFragment extends QuotesAbsFragment {

    private ArrayList<QuotesEntity> commodityList = new ArrayList<>();

    private QuotesCommonAdapter commodityAdapter;

    @Override
    protected void refreshQuotes(QuotesType type, List<QuotesEntity> rawData, List<QuotesEntity> data) {
        // Calls for any other quote type leave this list untouched.
        if (type == QuotesType.COMMODITY) {
            // An empty commodityList marks the first call, and only then are rows built from
            // rawData; every later call just copies prices from data into existing rows.
            if (commodityList.isEmpty()) {
                // header row
                QuotesEntity headerData = new QuotesEntity();
                // The header uses 1140, the same value given to HeaderItemDecoration.Builder in
                // onViewReady.
                headerData.type = 1140;
                commodityList.add(headerData);

                // index starts at 1 because position 0 holds the header, so each key stored in
                // codeIndex is the row's position in commodityList.
                int index = 1;
                final int size = rawData.size();
                for (int i = 0; i < size; i++) {
                    QuotesEntity ele = rawData.get(i);
                    if (!TextUtils.isEmpty(ele.category)) {
                        // Only the usd and oil categories are kept, and entries without a category
                        // are skipped. The rawData entity itself is retyped and stored, so later
                        // price writes change that same object.
                        if (ele.category.equals("usd") || ele.category.equals("oil")) {
                            ele.type = 2018;
                            commodityList.add(ele);

                            // Example: for rawData categories usd, cfd and oil, the list becomes
                            // header, usd row at 1 and oil row at 2, and codeIndex maps 1 and 2 to
                            // those rows' code hashes.
                            codeIndex.put(index, ele.code.hashCode());
                            index++;
                        }
                    }
                }
                commodityAdapter.setNewData(commodityList);
            } else {
                for (QuotesEntity quote : data) {
                    // indexOfValue scans for the quote's code hash and returns -1 for codes this
                    // tab does not show, which are skipped. keyAt turns the found slot back into a
                    // list position; in the example above, the oil quote yields key 2.
                    int dataIndex = codeIndex.indexOfValue(quote.code.hashCode());
                    if (dataIndex > -1) {
                        int key = codeIndex.keyAt(dataIndex);
                        QuotesEntity row = commodityList.get(key);
                        row.buyPrice = quote.buyPrice;
                        row.selPrice = quote.selPrice;
                        commodityAdapter.setData(key, row);
                    }
                }
            }
        }
    }

    @Override
    protected void onViewReady(View rootView) {
        RecyclerView commodityRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commodityRecycler.setLayoutManager(layoutManager);

        // Change animations are off, so the frequent setData price updates redraw a row in place
        // without a fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) commodityRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        commodityRecycler.addItemDecoration(new HeaderItemDecoration.Builder(1140)
                .setDividerId(R.color.transparent)
                .enableDivider(false).create());

        commodityAdapter = new QuotesCommonAdapter(commodityList);
        commodityAdapter.setOnItemClickListener(itemClickListener);
        commodityAdapter.bindToRecyclerView(commodityRecycler);

        commodityAdapter.setDeleteActionState(false);
        commodityRecycler.setAdapter(commodityAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_commodity_layout;
    }

    @Override
    protected QuotesType getQuotesType() {
        return QuotesType.COMMODITY;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Taps are ignored while the adapter is in delete mode. Otherwise the tapped quote is
            // wrapped with Parceler and sent to QuotesActivity.
            if (!commodityAdapter.isDeleteActionState()) {

                QuotesEntity item = commodityAdapter.getItem(position);
                Intent intent = new Intent(context, QuotesActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(item));
                startActivity(intent);
            }
        }
    };

    // list position -> hash of the quote code
    private final SparseIntArray codeIndex = new SparseIntArray();
}

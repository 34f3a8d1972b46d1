/*
 * Shows the stock-index tab: a header row followed by the "cfd" quotes from the original list. The
 * list is built once, on the first refresh, and later server batches only update buy and sell
 * prices in place. codeIndexMap links each list position to its code's hash so updates can find
 * their row. Tapping a row opens QuotesActivity with that quote, unless the adapter is in delete
 * state.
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
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.quotes.QuotesCommonAdapter;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.decoration.header.HeaderItemDecoration;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class StockIndexQuotesFragment extends QuotesAbsFragment {

  private ArrayList<QuotesEntity> quotesList = new ArrayList<>();
  private QuotesCommonAdapter adapter;

  private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      // Taps are ignored while rows are in delete state.
      if (StockIndexQuotesFragment.this.adapter.isDeleteActionState()) {
        return;
      }
      QuotesEntity quotes = StockIndexQuotesFragment.this.adapter.getItem(position);
      Intent intent = new Intent(context, QuotesActivity.class);
      // Parcels.wrap makes the entity parcelable for the intent extra.
      intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(quotes));
      startActivity(intent);
    }
  };

  // Maps list position to the hash code of the symbol code shown there.
  private final SparseIntArray codeIndexMap = new SparseIntArray();

  @Override
  protected QuotesType getQuotesType() {
    return QuotesType.STOCKINDEX;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_stock_index_layout;
  }

  @Override
  protected void onViewReady(View view) {
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    LinearLayoutManager lm = new LinearLayoutManager(context);
    lm.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(lm);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    // The decoration takes the same type value that refreshQuotes gives the header row.
    recyclerView.addItemDecoration(
        new HeaderItemDecoration.Builder(1140).setDividerId(R.color.transparent)
            .enableDivider(false)
            .create());
    adapter = new QuotesCommonAdapter(quotesList);
    adapter.setOnItemClickListener(itemClickListener);
    adapter.bindToRecyclerView(recyclerView);
    // The adapter starts outside delete state so taps open details.
    adapter.setDeleteActionState(false);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void refreshQuotes(QuotesType type, List<QuotesEntity> cachedQuotes,
      List<QuotesEntity> serverQuotes) {
    // Calls for any other type are ignored.
    if (type == QuotesType.STOCKINDEX) {
      // The first call builds the list from cachedQuotes and returns without applying
      // serverQuotes. For example, categories cfd, fx, cfd give [header, first cfd, second cfd]
      // and map {1: hash1, 2: hash2}.
      if (quotesList.isEmpty()) {
        QuotesEntity top = new QuotesEntity();
        top.type = 1140;
        quotesList.add(top);
        int key = 1;
        for (int i = 0, size = cachedQuotes.size(); i < size; i++) {
          QuotesEntity item = cachedQuotes.get(i);
          // Only an exact, case-sensitive "cfd" is kept; null or empty categories are skipped.
          if (!TextUtils.isEmpty(item.category) && item.category.equals("cfd")) {
            item.type = 2018;
            // Rows are the same objects as in the caller's list, so the type set here and later
            // price changes show there too.
            quotesList.add(item);
            // Keys start at 1 because position 0 is the header row.
            codeIndexMap.put(key, item.code.hashCode());
            key++;
          }
        }
        adapter.setNewData(quotesList);
        return;
      }
      for (QuotesEntity item : serverQuotes) {
        String code = item.code;
        // indexOfValue searches the values linearly and gives -1 for a code that is not shown.
        // keyAt then turns the map index into the list position.
        int index = codeIndexMap.indexOfValue(code.hashCode());
        if (index > -1) {
          int position = codeIndexMap.keyAt(index);
          QuotesEntity localQuotes = quotesList.get(position);
          // Only the two prices are copied; all other fields keep their values from the original
          // list.
          localQuotes.buyPrice = item.buyPrice;
          localQuotes.selPrice = item.selPrice;
          adapter.setData(position, localQuotes);
        }
      }
    }
  }
}

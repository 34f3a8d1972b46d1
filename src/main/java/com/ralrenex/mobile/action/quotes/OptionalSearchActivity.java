/*
 * Search screen for adding quotes. It loads three lists from QuotesDao when created: every
 * searchable quote, the hot keywords and the search history. Each keystroke filters the searchable
 * quotes by name or code into the result list. A tap in any of the three lists records the symbol
 * in history, opens QuotesActivity and closes this screen. The clear action resets every history
 * flag in the database and empties the history grid.
 */
package com.ralrenex.mobile.action.quotes;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.quotes.QuotesDao;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

public class OptionalSearchActivity extends BaseImmersiveActivity {
    private ArrayList<QuotesEntity> originalList = new ArrayList<>();
    private ArrayList<QuotesEntity> searchResultList = new ArrayList<>();
    private ArrayList<QuotesEntity> historyList = new ArrayList<>();

    private EditText searchInput;
    private RecyclerView resultRecycler;
    private RecyclerView hotRecycler;
    private RecyclerView historyRecycler;
    private SearchResultAdapter resultAdapter;
    private HistoryKeywordAdapter historyAdapter;

    private LinearLayout historyActionBar;
    private QuotesDao quotesDao;

    /**
     * A new adapter over QuotesDao's hot list is built on each call, with the shared item listener
     * attached.
     */
    private void loadHotKeywords() {
        ArrayList<QuotesEntity> hotList = quotesDao.queryByHot();
        HotKeywordAdapter adapter = new HotKeywordAdapter(hotList);
        adapter.setOnItemClickListener(itemClickListener);
        hotRecycler.setAdapter(adapter);
    }

    /**
     * When there is no history, the history bar and grid are hidden. Rows are added to
     * historyList, the same list historyAdapter was built on in setupViews.
     */
    private void loadHistory() {
        ArrayList<QuotesEntity> list = quotesDao.queryByHistory();
        if (list.isEmpty()) {
            historyActionBar.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        }
        historyList.addAll(list);
    }

    private void loadOriginal() {
        // originalList is the pool that every keystroke filters.
        ArrayList<QuotesEntity> list = quotesDao.queryByOriginal();
        originalList.addAll(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_optional_search_layout);
        quotesDao = new QuotesDao(this);

        // These loads use hotRecycler, historyActionBar and historyRecycler, so they must run only
        // after setupViews has assigned those views, and after quotesDao exists.
        loadOriginal();
        loadHotKeywords();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard as the screen goes away.
        Utils.hideInputView(this);
    }

    @Override
    protected void setupViews() {
        searchInput = (EditText) findViewById(R.id.edit_source_input);
        searchInput.addTextChangedListener(searchTextWatcher);
        FancyButton cancelAction = (FancyButton) findViewById(R.id.action_search_cancel);
        cancelAction.setOnClickListener(actionClickListener);

        hotRecycler = (RecyclerView) findViewById(R.id.search_hot_datas);
        hotRecycler.setLayoutManager(new GridLayoutManager(this, 3));

        historyActionBar = (LinearLayout) findViewById(R.id.search_history_actionbar);
        ImageView clearAction = (ImageView) findViewById(R.id.action_clear_history);
        clearAction.setOnClickListener(actionClickListener);

        historyRecycler = (RecyclerView) findViewById(R.id.search_historys);
        historyRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        historyAdapter = new HistoryKeywordAdapter(historyList);
        historyAdapter.bindToRecyclerView(historyRecycler);
        historyAdapter.setOnItemClickListener(itemClickListener);
        // Once the clear action empties historyList, this empty layout takes the grid's place.
        historyAdapter.setEmptyView(R.layout.activity_optional_search_history_empty);
        historyRecycler.setAdapter(historyAdapter);

        resultRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultRecycler.setLayoutManager(layoutManager);
        resultAdapter = new SearchResultAdapter(searchResultList);
        resultAdapter.setOnItemClickListener(itemClickListener);
        resultRecycler.setAdapter(resultAdapter);
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // One listener serves the hot, history and result lists, so the item is read from
            // whichever adapter fired and checked to be a QuotesEntity. The symbol's history flag
            // is set to 1 before the detail screen opens and this screen finishes.
            Object item = adapter.getItem(position);
            if (item instanceof QuotesEntity) {
                QuotesEntity data = (QuotesEntity) item;
                quotesDao.updateHistoryBySymbol(data.code, 1);
                Intent intent = new Intent(OptionalSearchActivity.this, QuotesActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(data));
                startActivity(intent);
                finish();
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.action_clear_history: {
                    // Every history code is reset to 0 through one writable database handle, which
                    // is closed after the loop. Then the in-memory list is emptied and the grid
                    // refreshed.
                    SQLiteDatabase db = quotesDao.getWritableDatabase();
                    for (QuotesEntity ele : historyList) {
                        quotesDao.updateHistoryBySymbol(db, ele.code, 0);
                    }
                    db.close();

                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                }
                break;

                case R.id.action_search_cancel: {
                    finish();
                }
                break;
            }
        }
    };

    private SimpleTextWatcher searchTextWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {

            // Results are rebuilt from scratch on every change. The test is a case-sensitive
            // substring match on name or code: EU matches the code EURUSD, but eu does not.
            searchResultList.clear();
            Editable input = searchInput.getText();

            final boolean isEmpty = TextUtils.isEmpty(input);
            // Empty input matches every entry, because contains of an empty sequence is true, but
            // the result list stays hidden in that case.
            resultRecycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

            for (QuotesEntity quotesEntity : originalList) {
                if (quotesEntity.name.contains(input) || quotesEntity.code.contains(input)) {
                    searchResultList.add(quotesEntity);
                }
            }
            resultAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Each result row shows name and code together in one text view.
     */
    private class SearchResultAdapter extends BaseQuickAdapter<QuotesEntity, BaseViewHolder> {

        public SearchResultAdapter(List<QuotesEntity> data) {
            super(R.layout.activity_optional_search_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuotesEntity item) {
            bindResult(helper, item);
        }

        protected void bindResult(BaseViewHolder holder, QuotesEntity entity) {

            StringBuilder builder = new StringBuilder();
            builder.append(entity.name).append("\t\t").append(entity.code);

            // the code part at the end gets its own color and size
            int end = builder.length();
            int start = end - entity.code.length();

            final Resources resources = mContext.getResources();
            int fg = resources.getColor(R.color.color_code_bottom_text);
            int fontSize = resources.getDimensionPixelSize(R.dimen.sp_10);
            CharSequence result = FormatUtils.arrangeContentStyle(builder.toString(), start, end, fg, fontSize, 0);

            holder.setText(R.id.text_search_result, result);
        }
    }

    private class HistoryKeywordAdapter extends BaseQuickAdapter<QuotesEntity, BaseViewHolder> {

        public HistoryKeywordAdapter(List<QuotesEntity> data) {
            super(R.layout.activity_optional_search_keyword, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuotesEntity item) {
            bindKeyword(helper, item);
        }

        protected void bindKeyword(BaseViewHolder holder, QuotesEntity entity) {
            holder.setText(R.id.text_search_keyword, entity.name);
        }
    }

    private class HotKeywordAdapter extends BaseQuickAdapter<QuotesEntity, BaseViewHolder> {

        public HotKeywordAdapter(List<QuotesEntity> data) {
            super(R.layout.activity_optional_search_keyword, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuotesEntity item) {
            bindHotKeyword(helper, item);
        }

        /**
         * Hot keywords use the same layout as history items but get the light gray text color.
         */
        protected void bindHotKeyword(BaseViewHolder holder, QuotesEntity entity) {
            final Resources resources = mContext.getResources();
            int fg = resources.getColor(R.color.color_gray_light_content_text);

            holder.setText(R.id.text_search_keyword, entity.name)
                    .setTextColor(R.id.text_search_keyword, fg);
        }
    }
}

/*
 * Lets the user search circles and topics by keyword and shows the results as a grouped list. The
 * keyboard's search action sends the query, and onSuccess rebuilds three lists: circleItems and
 * topicItems hold every result, and displayItems holds what the adapter shows. When both sections
 * have results, each shows only its first previewCount rows plus an expand row. Clicking an expand
 * row inserts the hidden rows from the full list and removes the expand row. Clicking a circle or
 * a topic opens its page and closes this screen, and topics require login.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.CircleSearchAdapter;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.SearchItem;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.Utils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class CircleSearchActivity extends BaseImmersiveActivity {

    /**
     * displayItems is the adapter's own list, while circleItems and topicItems keep the full
     * results so that expand rows can insert what the preview left out.
     */
    private ArrayList<SearchItem> displayItems = new ArrayList<>();
    private ArrayList<SearchItem> circleItems = new ArrayList<>();
    private ArrayList<SearchItem> topicItems = new ArrayList<>();

    private CircleSearchAdapter adapter;
    private EditText searchInput;
    /**
     * Rows shown per section before an expand row is added; both expand cases start their sublist
     * at this index.
     */
    private final int previewCount = 3;

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is handled. Returning true consumes it, even for empty input,
            // while other actions return false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Editable content = searchInput.getText();
                if (TextUtils.isEmpty(content)) {
                    Toasts.showAlertToast(CircleSearchActivity.this, R.string.label_search_empty);
                    return true;
                }

                searchCircles(content);
                Utils.hideInputView(CircleSearchActivity.this);
                return true;
            }
            return false;
        }
    };

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Dispatch uses the clicked row's view type, which is the itemType set when onSuccess
            // built the rows.
            int nodeType = adapter.getItemViewType(position);
            switch (nodeType) {
                // expand the remaining circles
                case 27: {
                    // A circle expand row is added only when circleItems holds more than
                    // previewCount entries, so this range is never empty.
                    int fromIndex = previewCount;
                    int toIndex = circleItems.size();

                    List<SearchItem> expandItems = circleItems.subList(fromIndex, toIndex);
                    CircleSearchActivity.this.adapter.addData(position, expandItems);

                    // Counts the header row at index 0. With 5 circles, the expand row sits at 4
                    // (the header plus 3 previews). The 2 inserted rows push it to 6, which is
                    // toIndex 5 plus 1.
                    int expandSelfPosition = toIndex + 1;
                    CircleSearchActivity.this.adapter.remove(expandSelfPosition);
                }
                break;
                // circle item
                case 18: {
                    SearchItem item = CircleSearchActivity.this.adapter.getItem(position);
                    Intent it = new Intent(CircleSearchActivity.this, CircleShowActivity.class);
                    it.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", item.circle.id);
                    startActivity(it);

                    // Closing the search means going back from the circle page skips these
                    // results.
                    CircleSearchActivity.this.finish();
                }
                break;
                // topic item
                case 19: {
                    // A topic opens only for a logged-in user; otherwise a toast shows and the
                    // list is left unchanged.
                    if (!UserEntity.checkLoginState()) {
                        Toasts.showAlertToast(CircleSearchActivity.this, R.string.label_not_login);
                        return;
                    }

                    SearchItem item = CircleSearchActivity.this.adapter.getItem(position);
                    Intent it = new Intent(CircleSearchActivity.this, TopicShowActivity.class);
                    it.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", item.topic.id);
                    startActivity(it);

                    CircleSearchActivity.this.finish();
                }
                break;
                // expand the remaining topics
                case 55: {
                    int fromIndex = previewCount;
                    int toIndex = topicItems.size();

                    List<SearchItem> expandItems = topicItems.subList(fromIndex, toIndex);
                    CircleSearchActivity.this.adapter.addData(position, expandItems);

                    // the topic expand node is always the last item
                    int expandSelfPosition = adapter.getItemCount() - 1;
                    CircleSearchActivity.this.adapter.remove(expandSelfPosition);
                }
                break;
            }
        }
    };

    private void searchCircles(final CharSequence keyWord) {
        NetworkService.newInstance(this)
                .onGet("circle/user/webSitSearch.do")
                .addParams("queryLike", keyWord)
                .addParams("type", 0)
                .onGetRequest(new ObjectCallback<SearchResult>(SearchResult.class) {
                    @Override
                    public void onError(Response<SearchResult> response) {
                        Toasts.showAlertToast(CircleSearchActivity.this, R.string.message_serach_fail);
                    }

                    @Override
                    public void onSuccess(Response<SearchResult> response) {
                        // Each search starts from empty lists, so rows from an earlier query never
                        // mix in.
                        circleItems.clear();
                        topicItems.clear();
                        displayItems.clear();

                        Resources resources = getResources();

                        SearchResult result = response.body();
                        // All three lists are read with isEmpty, so the response must carry each
                        // of them.
                        boolean hasCircles = !result.joined.isEmpty() || !result.notJoined.isEmpty();
                        boolean hasTopics = !result.topics.isEmpty();

                        if (hasCircles) {
                            // A header row built from a string with type 17 opens the circle
                            // section, and only when at least one circle came back.
                            displayItems.add(new SearchItem(
                                    resources.getString(R.string.navigation_tab_society_circle),
                                    17));
                        }

                        // Joined circles come first and then not-joined ones, both as circle rows
                        // (18).
                        if (!result.joined.isEmpty()) {
                            for (CircleEntity e : result.joined) {
                                SearchItem searchItem = new SearchItem();
                                searchItem.itemType = 18;
                                searchItem.circle = e;
                                circleItems.add(searchItem);
                            }
                        }

                        if (!result.notJoined.isEmpty()) {
                            for (CircleEntity e : result.notJoined) {
                                SearchItem searchItem = new SearchItem();
                                searchItem.itemType = 18;
                                searchItem.circle = e;
                                circleItems.add(searchItem);
                            }
                        }

                        // Previews are cut only when the other section also has results. For
                        // example, 5 circles with topics give the header, 3 circles and an expand
                        // row, while 5 circles and no topics show all 5.
                        if (circleItems.size() > previewCount && hasTopics) {
                            displayItems.addAll(circleItems.subList(0, previewCount));
                            displayItems.add(new SearchItem(27));
                        } else {
                            displayItems.addAll(circleItems);
                        }

                        if (hasTopics) {
                            displayItems.add(new SearchItem(
                                    resources.getString(R.string.label_topic),
                                    17));

                            for (TopicEntity e : result.topics) {
                                SearchItem searchItem = new SearchItem();
                                searchItem.itemType = 19;
                                searchItem.topic = e;
                                topicItems.add(searchItem);
                            }
                        }

                        // Topics follow the same rule. The topic expand row is appended last,
                        // which case 55 relies on.
                        if (topicItems.size() > previewCount && hasCircles) {
                            displayItems.addAll(topicItems.subList(0, previewCount));
                            displayItems.add(new SearchItem(55));
                        } else {
                            displayItems.addAll(topicItems);
                        }

                        // The adapter gets the keyword before setNewData redraws the rows with the
                        // new list.
                        CircleSearchActivity.this.adapter.setSearchKeyword(keyWord.toString());
                        CircleSearchActivity.this.adapter.setNewData(displayItems);
                    }
                }.showProgressDialog(this, R.string.message_progress_search));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_circle_search_layout);
    }

    @Override
    protected void setupViews() {
        searchInput = (EditText) findViewById(R.id.edit_source_input);
        searchInput.setOnEditorActionListener(editorActionListener);

        ((FancyButton) findViewById(R.id.action_search_cancel))
                .setOnClickListener(cancelListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CircleSearchAdapter(displayItems);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.bindToRecyclerView(recyclerView);
        // The empty view shows while displayItems holds no rows, for example before the first
        // search or after one that found nothing.
        adapter.setEmptyView(R.layout.activity_circle_search_empty, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gson maps the response keys topic, join and notJoin onto these lists, and a missing key
     * leaves its field null.
     */
    class SearchResult {

        @SerializedName("topic")
        List<TopicEntity> topics;

        @SerializedName("join")
        List<CircleEntity> joined;

        @SerializedName("notJoin")
        List<CircleEntity> notJoined;
    }
}

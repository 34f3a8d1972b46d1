/*
 * Builds the topic plaza. One GET returns hot, latest and official topic lists, which are
 * flattened into one list of section headers (type 1113) and topic rows (type 118) that backs a
 * CircleSquareAdapter. Pull-to-refresh is the only way the list loads, and it runs once by itself
 * when the activity is created. Row taps open the topic. Child taps open a section's full list or
 * the source circle, or toggle a thumbs-up whose server reply replaces the row. EventBus topic
 * updates from other screens patch the matching row, which is found by topic id.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ajguan.library.LoadModel;
import com.ajguan.library.EasyRefreshLayout;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.square.CircleSquareAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TopicInfo;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleSquareFragment extends BaseFragment {
    /**
     * Gson model of the plaza reply. Any of the three lists may be missing or empty, so
     * loadPlazaTopics checks each one before adding its section.
     */
    private class PlazaTopicData {
        @SerializedName("topTopic")
        ArrayList<TopicEntity> hotTopics;

        @SerializedName("newTopic")
        ArrayList<TopicEntity> latestTopics;

        @SerializedName("officialTopic")
        ArrayList<TopicEntity> officialTopics;
    }

    private MustRefreshLayout refreshLayout;
    private CircleSquareAdapter adapter;
    /**
     * The adapter is built on this list, and each successful refresh clears and refills it before
     * calling setNewData.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<>();

    @Override
    protected void onViewReady(View view) {
        refreshLayout = view.findViewById(R.id.easyrefreshlayout);
        // Load-more is turned off because the plaza comes as a single reply with no paging.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        refreshLayout.addEasyEvent(refreshListener);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CircleSquareAdapter(topics);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load through refreshListener. refreshLayout was assigned in
        // onViewReady.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from here to the unregister in onDestroy. onUpdateTopicEvent uses
        // adapter, which onViewReady creates.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scans in order and returns the first position whose topic id equals id, or -1.
     * TextUtils.equals treats two nulls as equal, so a null id matches the first item with a null
     * id.
     */
    private int findItemPosition(String id) {
        int position = -1;
        int count = adapter.getItemCount();
        for (int ix = 0; ix < count; ix++) {
            TopicEntity item = adapter.getItem(ix);
            if (item != null && TextUtils.equals(item.id, id)) {
                position = ix;
                break;
            }
        }
        return position;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_square_layout;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Only topic rows (type 118) open TopicShowActivity. Header rows fall through and do
            // nothing.
            int itemType = CircleSquareFragment.this.adapter.getItemViewType(position);
            switch (itemType) {
                case 118: // topic row
                    TopicEntity topic = CircleSquareFragment.this.adapter.getItem(position);
                    Intent topicShow = new Intent(context, TopicShowActivity.class);
                    topicShow.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", topic.id);
                    startActivity(topicShow);
                    break;
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
            final TopicEntity topic = CircleSquareFragment.this.adapter.getItem(position);
            Intent intent = null;
            switch (view.getId()) {
                // subTitle is the string resource id that addSection puts on header rows.
                // TopicSquareActivity uses it both as its title and to choose which list to load.
                case R.id.text_square_more:
                    intent = new Intent(context, TopicSquareActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", topic.subTitle);
                    startActivity(intent);
                    break;
                case R.id.text_topic_source:
                    intent = new Intent(context, CircleShowActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", topic.circleId);
                    startActivity(intent);
                    break;
                case R.id.text_thumbsup_count:
                    // A false result from Utils.isLogined ends the tap without sending a request.
                    if (Utils.isLogined(context) == false)
                        return;
                    // The new state is the inverse of the row's isAgree, and the topic id is sent
                    // as both root and target. Example: a row with isAgree false sends isAgreed
                    // true and shows the add-thumbs-up progress text.
                    final boolean isAgree = !topic.isAgree;
                    NetworkService.newInstance(context).onPost("circle/agreed/agreedReply.do")
                        .addParams("rootId", topic.id)
                        .addParams("targetId", topic.id)
                        .addParams("targetAccountId", topic.member.accountId)
                        .addParams("isAgreed", isAgree)
                        .onPostRequest(new ObjectCallback<TopicEntity>(TopicEntity.class) {
                            @Override
                            public void onSuccess(Response<TopicEntity> response) {
                                TopicEntity result = response.body();
                                // The server entity replaces the row at the position captured when
                                // it was tapped. Its itemType is set back to 118 so it stays a
                                // topic row for the click handler.
                                result.itemType = 118;
                                CircleSquareFragment.this.adapter.setData(position, result);
                            }
                        }.showProgressDialog(context, isAgree ? R.string.message_progress_add_thumbsup : R.string.message_progress_cancel_thumbsup));
                    break;
            }
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            loadPlazaTopics();
        }

        @Override
        public void onLoadMore() {}
    };

    private void loadPlazaTopics() {
        NetworkService.newInstance(context).onGet("circle/topic/plazaTopic.do")
            .onGetRequest(new ObjectCallback<PlazaTopicData>(PlazaTopicData.class) {
                @Override
                public void onSuccess(Response<PlazaTopicData> response) {
                    PlazaTopicData plazaData = response.body();
                    // Cleared first so a refresh replaces the old sections instead of adding to
                    // them.
                    topics.clear();
                    // Sections go in a fixed order: hot, latest, official. A missing or empty list
                    // also leaves out its header.
                    if (plazaData.hotTopics != null && plazaData.hotTopics.isEmpty() == false)
                        addSection(R.string.label_hot_topic, R.drawable.ic_hot_topic, plazaData.hotTopics);
                    if (plazaData.latestTopics != null && plazaData.latestTopics.isEmpty() == false)
                        addSection(R.string.label_latest_topic, R.drawable.ic_latest_topic, plazaData.latestTopics);
                    if (plazaData.officialTopics != null && plazaData.officialTopics.isEmpty() == false)
                        addSection(R.string.label_official_dynamic, R.drawable.ic_official_dynamic, plazaData.officialTopics);
                    refreshLayout.refreshComplete();
                    // getEmptyViewCount keeps the empty view from being set again on later empty
                    // refreshes.
                    if (topics.isEmpty() && adapter.getEmptyViewCount() == 0)
                        adapter.setEmptyView(R.layout.fragment_my_post_empty);
                    adapter.setNewData(topics);
                }

                @Override
                public void onError(Response<PlazaTopicData> response) {
                    // A failed refresh leaves the current rows as they are and only stops the
                    // spinner.
                    refreshLayout.refreshComplete();
                }

                // Adds a section header (type 1113) followed by its topic rows (type 118)
                private void addSection(int titleRid, int iconRid, ArrayList<TopicEntity> list){
                    TopicEntity section = new TopicEntity();
                    section.itemType = 1113;
                    section.subTitle = titleRid;
                    section.subIcon = iconRid;
                    topics.add(section);
                    // Each server topic is tagged 118, the type the item click handler checks
                    // before opening a topic.
                    for (TopicEntity topic : list) {
                        topic.itemType = 118;
                        topics.add(topic);
                    }
                }
            });
    }

    /**
     * MAIN_ORDERED delivers on the main thread through a queue, so the adapter is changed only on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdateTopicEvent(EventDevice<TopicInfo> device) {
        if (device.action == EventDevice.EventActions.ACTION_UPDATE_TOPIC) {
            // In this event, data.position holds an action code, not a list position. 1633 carries
            // a whole topic in data.topic, and 1634 carries only the topic id in data.text.
            int action = device.data.position;
            // replace the updated topic
            if (action == 1633)  {
                TopicEntity topic = device.data.topic;
                topic.itemType = 118;
                int position = findItemPosition(topic.id);
                // A topic that is not in the plaza gives -1 and is ignored.
                if (position > -1)
                    adapter.setData(position, topic);
            }
            // a comment was added to the topic
            if (action == 1634) {
                int position = findItemPosition(device.data.text);
                if (position > -1) {
                    // The row object is edited in place and set again so the adapter rebinds it.
                    // Example: a row showing 4 comments shows 5 after one 1634 event.
                    TopicEntity topic = adapter.getItem(position);
                    topic.itemType = 118;
                    topic.commentCount++;
                    adapter.setData(position, topic);
                }
            }
        }
    }
}

/*
 * Shows one paged topic list whose source is chosen by the title resource id passed in
 * KEY_EXTRA_TITLE. The same id is also the toolbar title. A refresh loads page 1 and replaces the
 * list, and load-more appends the next page of 20. page is shared by the refresh listener and the
 * request callbacks, which read it when the reply arrives. Tapping a topic opens it only for a
 * logged-in user, and tapping its source opens the circle.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.LoadModel;
import com.ajguan.library.EasyRefreshLayout;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.TopicSquareAdapter;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicSquareActivity extends BaseImmersiveActivity {
    private MustRefreshLayout refreshLayout;
    private TopicSquareAdapter adapter;
    private ArrayList<TopicEntity> topics = new ArrayList<>();
    private int page;

    @Override
    protected int getToolbarTitle() {
        // Falls back to the topic square label when no title extra was passed.
        return getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", R.string.label_topic_square);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_topic_square_layout);
        // autoRefresh needs refreshLayout, which setupViews assigns.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews() {
        refreshLayout = findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TopicSquareAdapter(topics);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadTopics() {
        NetworkService service = NetworkService.newInstance(this);
        int titleRid = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", R.string.label_topic_square);
        String action = "";
        // The title id picks the endpoint. Hot uses topTopic.do, latest uses newTopic.do, and
        // official uses newTopic.do with a circleId of 41 added.
        switch (titleRid) {
            case R.string.label_official_dynamic:
                action = "circle/topic/newTopic.do";
                service.addParams("circleId", 41);
                break;
            case R.string.label_latest_topic:
                action = "circle/topic/newTopic.do";
                break;
            case R.string.label_hot_topic:
                action = "circle/topic/topTopic.do";
                break;
        }
        service.onGet(action);
        service.addParams("pageIndex", page);
        service.addParams("row", 20);
        service.onGetRequest(new ArrayCallback<TopicEntity>(TopicEntity.class) {
            @Override
            public void onSuccess(Response<List<TopicEntity>> response) {
                List<TopicEntity> results = response.body();
                // Only page 1 clears the list. Later pages append.
                if (page == 1)
                    topics.clear();
                topics.addAll(results);
                refreshLayout.refreshComplete();
                if (page > 1)
                    refreshLayout.loadMoreComplete();
                // Example: a page 2 that returns 7 topics appends them and turns load-more off. A
                // full page of 20 keeps it on.
                refreshLayout.setLoadMoreModel(results.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
                // getEmptyViewCount keeps the empty view from being set more than once.
                if (topics.isEmpty() && adapter.getEmptyViewCount() == 0)
                    adapter.setEmptyView(R.layout.fragment_my_post_empty);
                // topics is the same list the adapter was created with.
                adapter.setNewData(topics);
            }

            @Override
            public void onError(Response<List<TopicEntity>> response) {
                // Both states are ended because the failed request may have been either a refresh
                // or a load-more; a failed load-more gives its page back for the next one.
                if (page > 1)
                    page--;
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete();
            }
        });
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Opening a topic needs a login, but the list itself loads without one.
            if (UserEntity.checkLoginState() == false) {
                Toasts.showAlertToast(TopicSquareActivity.this, R.string.label_not_login);
                return;
            }
            final TopicEntity topic = (TopicEntity)TopicSquareActivity.this.adapter.getItem(position);
            Intent intent = new Intent(TopicSquareActivity.this, TopicShowActivity.class);
            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", topic.id);
            startActivity(intent);
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            final TopicEntity topic = (TopicEntity)TopicSquareActivity.this.adapter.getItem(position);
            // Only the source link is handled. Other child view ids do nothing.
            switch (view.getId()) {
                case R.id.text_topic_source:
                    Intent circleIntent = new Intent(TopicSquareActivity.this, CircleShowActivity.class);
                    circleIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", topic.circleId);
                    TopicSquareActivity.this.startActivity(circleIntent);
                    break;
            }
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            // A refresh always starts again from page 1. onLoadMore increases page before
            // loadTopics reads it.
            page = 1;
            loadTopics();
        }

        @Override
        public void onLoadMore() {
            page++;
            loadTopics();
        }
    };
}

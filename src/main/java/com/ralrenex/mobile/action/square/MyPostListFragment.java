/*
 * Lists the current user's topics newest first, 20 per page, with pull-to-refresh and load-more.
 * onActivityCreated starts an automatic refresh. The refresh listener sets pageIndex and calls
 * loadTopics, whose callback replaces or extends the shared topics list and hands it to the
 * adapter. Tapping a topic opens TopicShowActivity for its id.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.square.MyPostAdapter;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyPostListFragment extends BaseFragment {

    private MustRefreshLayout refreshLayout;

    /**
     * Shared with the adapter; a first-page response clears it and later pages append to it.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<>();
    private MyPostAdapter adapter;

    /**
     * Starts at 0; the refresh started in onActivityCreated sets it to 1, onLoadMore raises it,
     * and a failed later page lowers it again.
     */
    private int pageIndex;

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_my_post_layout;
    }

    @Override
    protected void onViewReady(View root) {

        refreshLayout = (MustRefreshLayout) root.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);

        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        final LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new MyPostAdapter(topics);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.bindToRecyclerView(recyclerView);
        // The empty layout shows while topics holds no rows.
        adapter.setEmptyView(R.layout.fragment_my_post_empty, recyclerView);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load by triggering the refresh listener, which asks for page 1.
        refreshLayout.autoRefresh();
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            // The field adapter is used instead of the parameter; its rows are TopicEntity.
            final TopicEntity item = (TopicEntity) MyPostListFragment.this.adapter.getItem(position);

            final Intent intent = new Intent(context, TopicShowActivity.class);
            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", item.id);

            startActivity(intent);
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            pageIndex++;
            loadTopics();
        }

        @Override
        public void onRefreshing() {
            pageIndex = 1;
            loadTopics();
        }
    };

    private void loadTopics() {

        NetworkService.newInstance(context)
            .onGet("circle/topic/targetAllTopic.do")
            .addParams("orderByValue", "create_date")
            .addParams("desc", true)
            .addParams("pageIndex", pageIndex)
            .addParams("row", 20)
            .onGetRequest(new ArrayCallback<TopicEntity>(TopicEntity.class) {
                @Override
                public void onError(Response<List<TopicEntity>> response) {

                    // Both spinners are stopped, since either a refresh or a load-more may have
                    // failed; a failed load-more gives its page back for the next one.
                    if (pageIndex > 1) {
                        // For example, a failed request for page 3 sets the index back to 2, so
                        // the next load-more asks for page 3 again.
                        pageIndex--;
                    }
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                }

                @Override
                public void onSuccess(Response<List<TopicEntity>> response) {

                    final List<TopicEntity> pageTopics = response.body();

                    // A refresh answer replaces the list; a load-more answer appends to it.
                    if (pageIndex == 1) {
                        topics.clear();
                    }
                    topics.addAll(pageTopics);

                    refreshLayout.refreshComplete();

                    if (pageIndex > 1) {
                        refreshLayout.loadMoreComplete();
                    }

                    // With 20 rows requested, a short page means there are no more: 20 topics keep
                    // load-more on, while 7 turn it off.
                    refreshLayout.setLoadMoreModel(pageTopics.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);

                    // The same topics list is passed back, so the adapter redraws with the merged
                    // pages.
                    adapter.setNewData(topics);
                }
            });
    }
}

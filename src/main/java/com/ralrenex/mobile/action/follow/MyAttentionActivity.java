/*
 * Shows the signal sources the user follows in a list that can be refreshed and paged. Refresh and
 * load-more both call loadData, which asks for 20 rows of the current page and fills the entities
 * list the adapter is built on. Tapping a row opens SignalSourceShowActivity for that signal.
 * While registered on the EventBus, the screen drops the row of any signal whose attention is
 * canceled. onCreate starts the first refresh and registers, and onDestroy unregisters.
 */
package com.ralrenex.mobile.action.follow;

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
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.follow.MyAttentionAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 跟单-我的关注
 */
public class MyAttentionActivity extends BaseImmersiveActivity {

    private MustRefreshLayout refreshLayout;

    private MyAttentionAdapter adapter;

    /**
     * The adapter is built on this list, and loadData clears and fills it before calling
     * notifyDataSetChanged.
     */
    private ArrayList<SignalEntity> entities = new ArrayList<>();

    /**
     * Pages are 1-based. A refresh resets the page to 1, load-more increments it, and a failed
     * load-more steps it back.
     */
    private int page = 1;

    /**
     * Rows that are not SignalEntity items are ignored. A tap opens SignalSourceShowActivity with
     * the row's trade id and follow id.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object object = adapter.getItem(position);
            if (object instanceof SignalEntity) {
                SignalEntity entity = (SignalEntity) object;
                Intent intent = new Intent(MyAttentionActivity.this, SignalSourceShowActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", entity.tradeId);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_FOLLOW_ID", entity.followId);
                startActivity(intent);
            }
        }
    };

    /**
     * Both gestures go through loadData, and only the page number differs.
     */
    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {

        @Override
        public void onRefreshing() {
            page = 1;
            loadData();
        }

        @Override
        public void onLoadMore() {
            ++page;
            loadData();
        }
    };

    private void loadData() {
        // The page asked for: a refresh may reset page before a load-more's answer comes.
        final int requestedPage = page;
        NetworkService.newInstance(this).onPost("focus/list.do")
                .addParams("pageSize", 20)
                .addParams("currPage", page)
                .onPostRequest(new ArrayCallback<SignalEntity>(SignalEntity.class) {

                    @Override
                    public void onSuccess(Response<List<SignalEntity>> response) {
                        // A load-more answer that a refresh overtook only ends the load-more.
                        if (requestedPage != page) {
                            refreshLayout.loadMoreComplete();
                            return;
                        }
                        List<SignalEntity> result = response.body();
                        // Page 1 replaces the list, and later pages are appended to it.
                        if (page == 1) {
                            entities.clear();
                        }
                        entities.addAll(result);

                        // refreshComplete is called on every success, and loadMoreComplete only
                        // for pages after the first.
                        refreshLayout.refreshComplete();
                        if (page > 1) {
                            refreshLayout.loadMoreComplete();
                        }

                        if (entities.isEmpty()) {
                            adapter.setEmptyView(R.layout.activity_myattention_empty);
                        }

                        // A page with fewer than the 20 rows asked for turns load-more off, and a
                        // full page keeps it on. When the total is a multiple of 20, one more
                        // load-more is needed to reach the short page.
                        if (result.size() < 20) {
                            refreshLayout.setLoadMoreModel(LoadModel.NONE);
                        } else {
                            refreshLayout.setLoadMoreModel(LoadModel.COMMON_MODEL);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<SignalEntity>> response) {
                        // Both indicators are stopped here, since it is not tracked whether a
                        // refresh or a load-more failed. A failed load-more steps the page back, so
                        // the next one asks for the same page again.
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    @Subscribe
    public void onCanceledAttentionEvent(EventDevice<String> deviceEvent) {
        if (deviceEvent.action == EventDevice.EventActions.ACTION_CANCELED_ATTENTION) {
            String tradeId = deviceEvent.data;
            // The loop scans every row and keeps the index of the last row whose tradeId matches.
            // If nothing matches, index stays -1 and nothing is removed.
            int index = -1;
            for (int i = 0, count = adapter.getItemCount(); i < count; i++) {
                SignalEntity signalEntity = adapter.getItem(i);
                if (signalEntity != null && signalEntity.tradeId.equals(tradeId)) {
                    index = i;
                }
            }
            if (index > -1) {
                adapter.remove(index);
            }

            // After a removal, the empty layout is shown if no rows remain.
            if (entities.isEmpty()) {
                adapter.setEmptyView(R.layout.activity_myattention_empty);
            }
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_myattention;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_myattention_layout);

        // refreshLayout is read here, so setupViews must already have set it. Registration on the
        // EventBus follows, so cancel events arrive only after this point.
        refreshLayout.autoRefresh();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops events from reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupViews() {
        refreshLayout = (MustRefreshLayout) findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MyAttentionAdapter(entities);
        adapter.setOnItemClickListener(itemClickListener);
        // bindToRecyclerView gives the adapter its RecyclerView, which the layout-id setEmptyView
        // calls in this file need.
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }
}

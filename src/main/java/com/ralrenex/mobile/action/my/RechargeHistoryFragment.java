/*
 * Shows records from the recharge history endpoint as a paged vertical list that can be refreshed
 * and extended with load-more. onViewReady wires a RechargeHistoryAdapter over the items list and
 * registers loadMoreListener, and onActivityCreated triggers the first refresh. Both gestures set
 * pageIndex and call loadHistory. Its callback clears items for page 1 or appends for later pages,
 * ends the active indicator, and disables load-more when fewer than 20 rows come back.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.my.RechargeHistoryAdapter;
import com.ralrenex.mobile.entitys.RechargeEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryFragment extends BaseFragment{

    /**
     * Set in onViewReady and used by both callbacks to end the refresh or load-more state.
     */
    private MustRefreshLayout refreshLayout;

    private RechargeHistoryAdapter adapter;

    /**
     * The adapter receives this very list, and loadHistory mutates it in place before
     * notifyDataSetChanged, so it stays the same object for the fragment's life.
     */
    private ArrayList<RechargeEntity> items = new ArrayList<>();

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            final Object object = adapter.getItem(position);

            // Items that are not RechargeEntity are passed over without effect.
            if (object instanceof RechargeEntity){
                final RechargeEntity rechargeEntity = (RechargeEntity) object;
                //点击充值记录条目，暂未处理
            }

        }
    };

    /**
     * Page number sent to the server, starting at 1; page 1 means the next success replaces the
     * list.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recharge_history_layout;
    }

    @Override
    protected void onViewReady(View view) {
        this.refreshLayout = (MustRefreshLayout) view.findViewById(R.id.easyrefreshlayout);
        this.refreshLayout.addEasyEvent(loadMoreListener);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        this.adapter = new RechargeHistoryAdapter(items);
        this.adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The adapter must be bound before a response comes back, because setEmptyView(layoutId)
        // in the callbacks inflates against the bound RecyclerView.
        this.adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on onViewReady having already assigned refreshLayout.
        refreshLayout.autoRefresh();
    }

    private EasyRefreshLayout.EasyEvent loadMoreListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // Advances before requesting: after page 2 is shown, the request asks for page 3.
            pageIndex++;
            loadHistory();
        }

        @Override
        public void onRefreshing() {
            // Refresh always goes back to page 1, so onSuccess will clear the old rows.
            pageIndex = 1;
            loadHistory();
        }
    };

    private void loadHistory(){
        final NetworkService service = NetworkService.newInstance(context).onPost("account/recharge/history.do");
        // The row count of 20 is matched by the short-page check in onSuccess.
        service.addParams("pageIndex",pageIndex)
                .addParams("row",20)
                .onGetRequest(new ObjectCallback<RechargeHistoryResponse>(RechargeHistoryResponse.class) {

                    @Override
                    public void onError(Response<RechargeHistoryResponse> response) {
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete();
                        // A failed load-more gives its page back, so the next load-more asks for
                        // that page again.
                        if (pageIndex > 1) pageIndex--;
                        // If no rows are shown yet, the empty layout is displayed after the
                        // failure.
                        if (items.isEmpty()){
                            adapter.setEmptyView(R.layout.fragment_recharge_history_empty);
                        }
                    }

                    @Override
                    public void onSuccess(Response<RechargeHistoryResponse> response) {
                        final RechargeHistoryResponse rechargeHistoryResponse = response.body();
                        final List<RechargeEntity> list = rechargeHistoryResponse.list;

                        // Read at response time: 1 means replace, anything higher means append.
                        final boolean refresh = (pageIndex == 1);
                        if (refresh){
                            items.clear();
                        }
                        items.addAll(list);
                        if (refresh){
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete();
                        }
                        // Fewer than 20 rows marks the end: e.g. 7 rows set LoadModel.NONE, a full
                        // 20 keep COMMON_MODEL.
                        refreshLayout.setLoadMoreModel(list.size() < 20? LoadModel.NONE : LoadModel.COMMON_MODEL);
                        if (items.isEmpty()){
                            adapter.setEmptyView(R.layout.fragment_recharge_history_empty);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Gson maps the body's "list" array into this holder; nothing else in the body is read.
     */
    private class RechargeHistoryResponse{
        @SerializedName("list")
        ArrayList<RechargeEntity> list;
    }
}

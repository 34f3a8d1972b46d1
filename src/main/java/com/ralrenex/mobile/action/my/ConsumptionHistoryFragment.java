/*
 * Shows records from the purchase history endpoint as a paged vertical list with pull-to-refresh
 * and load-more. onViewReady builds the RecyclerView and a ConsumedAdapter over the items list,
 * and registers loadMoreListener on the refresh layout; onActivityCreated then starts the first
 * refresh. A refresh or a load-more sets pageIndex and calls loadHistory. Its callback replaces
 * items for page 1 or appends them for later pages, stops the matching indicator, and turns
 * load-more off once a page comes back short.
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
import com.ralrenex.mobile.adapter.my.ConsumedAdapter;
import com.ralrenex.mobile.entitys.ConsumedEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */

public class ConsumptionHistoryFragment extends BaseFragment{

    /**
     * Assigned in onViewReady; both network callbacks use it to stop the refresh and load-more
     * indicators.
     */
    private MustRefreshLayout refreshLayout;

    private ConsumedAdapter adapter;

    /**
     * This list object is given to the adapter, and loadHistory then clears and appends to it in
     * place before calling notifyDataSetChanged, so the field is never reassigned.
     */
    private ArrayList<ConsumedEntity> items = new ArrayList<>();

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            final Object object = adapter.getItem(position);

            // Only ConsumedEntity rows are matched; any other item falls through with no effect.
            if (object instanceof ConsumedEntity){
                final ConsumedEntity consumedEntity = (ConsumedEntity) object;
                //点击消费记录条目，暂未处理
            }

        }
    };

    /**
     * 1-based page number sent as pageIndex; the value 1 also tells onSuccess to replace the list
     * rather than append.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_consumption_history_layout;
    }

    @Override
    protected void onViewReady(View view) {
        this.refreshLayout = (MustRefreshLayout) view.findViewById(R.id.easyrefreshlayout);
        this.refreshLayout.addEasyEvent(loadMoreListener);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        this.adapter = new ConsumedAdapter(items);
        this.adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // The setEmptyView(layoutId) calls in the callbacks inflate against the bound
        // RecyclerView, so binding has to happen here, before any response arrives.
        this.adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshLayout was assigned in onViewReady, which has to have run before this starts the
        // first load.
        refreshLayout.autoRefresh();
    }

    private EasyRefreshLayout.EasyEvent loadMoreListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // Moves to the next page before loading: with pages 1 and 2 shown, pageIndex becomes
            // 3.
            pageIndex++;
            loadHistory();
        }

        @Override
        public void onRefreshing() {
            // A refresh always restarts at page 1, which later makes onSuccess clear items.
            pageIndex = 1;
            loadHistory();
        }
    };

    private void loadHistory(){
        final NetworkService service = NetworkService.newInstance(context).onPost("account/purchase/history.do");
        // Asks for 20 rows per page; onSuccess uses the same 20 to judge whether another page may
        // exist.
        service.addParams("pageIndex",pageIndex)
                .addParams("row",20)
                .addParams("sort","false")
                .addParams("orderValue","createTimeStr")
                .onGetRequest(new ObjectCallback<ConsumptionHistoryResponse>(ConsumptionHistoryResponse.class) {

                    @Override
                    public void onError(Response<ConsumptionHistoryResponse> response) {
                        refreshLayout.refreshComplete();
                        refreshLayout.loadMoreComplete();
                        // A failed load-more gives its page back, so the next load-more asks for
                        // that page again.
                        if (pageIndex > 1) pageIndex--;
                        // When nothing has loaded yet, the failure leaves the empty layout showing
                        // instead of a blank list.
                        if (items.isEmpty()){
                            adapter.setEmptyView(R.layout.fragment_consumption_history_empty);
                        }
                    }

                    @Override
                    public void onSuccess(Response<ConsumptionHistoryResponse> response) {
                        final ConsumptionHistoryResponse consumptionHistoryResponse = response.body();
                        final List<ConsumedEntity> list = consumptionHistoryResponse.list;

                        // Replace or append is decided from pageIndex at the moment the response
                        // arrives.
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
                        // A page shorter than the 20 requested counts as the last: 20 rows keep
                        // load-more on, 13 rows turn it off until a later page 1 load sets it
                        // again.
                        refreshLayout.setLoadMoreModel(list.size() < 20? LoadModel.NONE : LoadModel.COMMON_MODEL);
                        if (items.isEmpty()){
                            adapter.setEmptyView(R.layout.fragment_consumption_history_empty);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Gson target for the response body; only its "list" array is read.
     */
    private class ConsumptionHistoryResponse{
        @SerializedName("list")
        ArrayList<ConsumedEntity> list;
    }
}

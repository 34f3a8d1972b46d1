/*
 * Lists all circles in pages of 20. A refresh loads page 1 and replaces the list, and load-more
 * fetches the next page and appends it. The page field is shared by the refresh listener and the
 * request callbacks, which read it when the reply arrives to choose between replacing and
 * appending. A CircleListHandler is started in onCreate and stopped in onDestroy, and it is given
 * the recycler view and adapter once the view exists. Tapping a circle opens CircleShowActivity
 * with its id.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.ralrenex.mobile.adapter.square.FindCircleAdapter;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.service.CircleListHandler;
import com.ralrenex.mobile.view.MustRecyclerView;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FindCircleFragment extends BaseFragment {
    private class CircleListData {
        @SerializedName("list")
        List<CircleEntity> circles;
    }

    private MustRefreshLayout refreshLayout;
    private FindCircleAdapter adapter;
    private ArrayList<CircleEntity> circles = new ArrayList<>();
    /**
     * Created in onCreate, so it already exists when onViewReady hands it the adapter.
     */
    private CircleListHandler circleService;
    /**
     * Page index starting at 1. A value of 1 means the reply answers a refresh.
     */
    private int page;

    @Override
    protected void onViewReady(View view) {
        refreshLayout = view.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);
        // Load-more stays off until a reply brings a full page.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        MustRecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FindCircleAdapter(circles);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        circleService.setQuickAdapter(recyclerView, adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleService = new CircleListHandler();
        circleService.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        circleService.onStop();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_findcircle_layout;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
            CircleEntity circle = adapter.getItem(position);
            Intent circleIntent = new Intent(context, CircleShowActivity.class);
            circleIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", circle.id);
            startActivity(circleIntent);
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onRefreshing() {
            page = 1;
            loadCircles();
        }

        @Override
        public void onLoadMore() {
            // Increased before the request because loadCircles reads page for pageIndex.
            page++;
            loadCircles();
        }
    };

    private void loadCircles() {
        NetworkService.newInstance(context).onGet("circle/base/allCircle.do")
            .addParams("pageIndex", page)
            .addParams("row", 20)
            .onGetRequest(new ObjectCallback<CircleListData>(CircleListData.class) {
                @Override
                public void onSuccess(Response<CircleListData> response) {
                    CircleListData result = response.body();
                    List<CircleEntity> list = result.circles;
                    // Only a refresh clears the list. A later page appends to what is already
                    // shown.
                    if (page == 1)
                        circles.clear();
                    circles.addAll(list);
                    refreshLayout.refreshComplete();
                    // loadMoreComplete is called only when this reply answered a load-more.
                    if (page > 1)
                        refreshLayout.loadMoreComplete();
                    // A short page means there are no more pages. Example: 20 circles keep
                    // load-more on, and 13 turn it off, so no further page is asked for.
                    refreshLayout.setLoadMoreModel(list.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);
                    if (circles.isEmpty())
                        adapter.setEmptyView(R.layout.fragment_history_follow_empty);
                    // circles is the list the adapter was built on, so notifying it is enough to
                    // redraw.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Response<CircleListData> response) {
                    // Both states are ended because the failed request may have been a refresh or
                    // a load-more; a failed load-more gives its page back for the next one.
                    if (page > 1)
                        page--;
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                }
            });
    }
}

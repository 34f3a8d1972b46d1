package com.ajguan.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for EasyRefreshLayout on the support library's SwipeRefreshLayout: pull down to refresh,
 * and, in COMMON_MODEL, load more when its RecyclerView is scrolled to the end. One load-more runs
 * at a time, until loadMoreComplete().
 */
public class EasyRefreshLayout extends SwipeRefreshLayout {

    /**
     * The refresh listener: onRefreshing when pulled down (or autoRefresh), onLoadMore when the
     * list reaches the end.
     */
    public interface EasyEvent {
        void onRefreshing();

        void onLoadMore();
    }

    private EasyEvent event;
    private LoadModel loadModel = LoadModel.COMMON_MODEL;
    private boolean loadingMore;

    public EasyRefreshLayout(Context context) {
        this(context, null);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (event != null) event.onRefreshing();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
    }

    private void startLoadMore() {
        if (loadModel != LoadModel.COMMON_MODEL || loadingMore || isRefreshing() || event == null) return;
        loadingMore = true;
        event.onLoadMore();
    }

    public void addEasyEvent(EasyEvent event) {
        this.event = event;
    }

    /**
     * Shows the refresh indicator and calls the listener's onRefreshing.
     */
    public void autoRefresh() {
        setRefreshing(true);
        if (event != null) event.onRefreshing();
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    public void setLoadMoreModel(LoadModel loadModel) {
        this.loadModel = loadModel;
    }

    public void setEnablePullToRefresh(boolean enable) {
        setEnabled(enable);
    }
}

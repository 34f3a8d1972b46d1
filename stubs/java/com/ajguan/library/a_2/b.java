package com.ajguan.library.a_2;

/**
 * Stand-in for EasyRefreshLayout's refresh listener, under the name the code calls it: the layout
 * calls onRefreshing when pulled down (or autoRefresh) and onLoadMore when its list reaches the end.
 */
public interface b {
    void onRefreshing();

    void onLoadMore();
}

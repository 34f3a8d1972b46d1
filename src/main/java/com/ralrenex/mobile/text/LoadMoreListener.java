/*
 * Single-method callback: implementers supply onLoadingMore, and callers decide when to invoke it.
 */
package com.ralrenex.mobile.text;

public interface LoadMoreListener {
    void onLoadingMore();
}

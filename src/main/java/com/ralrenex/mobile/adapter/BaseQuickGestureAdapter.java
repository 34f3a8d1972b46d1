/*
 * Adds scroll-driven paging and a reusable footer message to the quick adapter, bound to the one
 * RecyclerView passed at construction. Enabling load-more attaches a scroll listener that records
 * the last fully visible position. When scrolling stops near the end, it calls the registered
 * LoadMoreListener. The footer is inflated lazily and reused across show calls. Hiding it discards
 * the footer, so the next show inflates a new one.
 */
package com.ralrenex.mobile.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.text.LoadMoreListener;

import java.util.List;

public abstract class BaseQuickGestureAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    private RecyclerView mRecyclerView;
    /**
     * This is only updated when the layout manager is a LinearLayoutManager; otherwise it keeps
     * its previous value, starting at 0.
     */
    private int lastVisibleItem = 0;
    private LoadMoreListener loadMoreListener;
    private View footerView;

    public BaseQuickGestureAdapter(int layoutResId, List<T> data, RecyclerView recyclerView) {
        super(layoutResId, data);
        mRecyclerView = recyclerView;
    }

    public void setLoadMoreOnScroll(boolean enabled) {
        if (enabled) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Fires when the list comes to rest with fewer than 5 items after the last
                    // fully visible one. For example, 30 items with position 26 visible gives 4
                    // and triggers; position 24 gives 6 and does not. Every idle stop inside that
                    // window fires again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE   &&  recyclerView.getLayoutManager().getItemCount() - lastVisibleItem < 5 && loadMoreListener != null) {
                        loadMoreListener.onLoadingMore();
                    }
                }
            });
        } else {
            // clearOnScrollListeners removes every scroll listener on the RecyclerView, not only
            // the one added above.
            mRecyclerView.clearOnScrollListeners();
        }
    }


    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void showEmptyMoreView(int resId) {
        String errorMessage = mRecyclerView.getContext().getResources().getString(resId);
        showEmptyMoreView(errorMessage);
    }

    public void showEmptyMoreView(CharSequence errorMessage) {
        if (footerView == null) {
            // The parent is passed only so layout params are generated; with attachToRoot false,
            // setFooterView is what actually adds the view.
            footerView = LayoutInflater.from(mRecyclerView.getContext()).inflate(R.layout.view_footer_emptytext_layout, (ViewGroup) mRecyclerView.getParent(), false);
        }
        TextView mTxtEmpty = (TextView) footerView.findViewById(R.id.footer_empty_text);
        mTxtEmpty.setText(errorMessage);
        setFooterView(footerView);
    }

    public void hideEmptyMoreView() {
        if (footerView != null) {
            removeFooterView(footerView);
            footerView = null;
        }
    }
}

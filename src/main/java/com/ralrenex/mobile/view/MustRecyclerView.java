package com.ralrenex.mobile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's RecyclerView: smoothMoveToPosition scrolls so that the row stands at the top.
 */
public class MustRecyclerView extends RecyclerView {

    public MustRecyclerView(Context context) {
        this(context, null);
    }

    public MustRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void smoothMoveToPosition(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            smoothScrollToPosition(position);
        }
    }
}

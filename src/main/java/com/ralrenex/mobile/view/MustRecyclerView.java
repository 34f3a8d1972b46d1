package com.ralrenex.mobile.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the topic and circle lists.
 */
public class MustRecyclerView extends RecyclerView {

    public MustRecyclerView(Context context) {
        super(context);
    }

    public MustRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Jumps near the adapter position first when it is far away, then scrolls smoothly onto it.
     */
    public void smoothMoveToPosition(int position) {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof android.support.v7.widget.LinearLayoutManager) {
            int first = ((android.support.v7.widget.LinearLayoutManager) manager).findFirstVisibleItemPosition();
            if (Math.abs(first - position) > 10) {
                scrollToPosition(position > first ? position - 10 : position + 10);
            }
        }
        smoothScrollToPosition(position);
    }
}

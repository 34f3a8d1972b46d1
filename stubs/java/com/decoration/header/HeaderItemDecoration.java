package com.decoration.header;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for HeaderItemDecoration (outside library, served by no registry): the last row of the
 * header view type above the top of a vertical list stays pinned at the top, pushed up by the
 * next header row; between the rows it can draw a one-pixel divider in a colour resource.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerType;
    private final int dividerId;
    private final boolean drawsDivider;
    private final Paint dividerPaint = new Paint();
    private RecyclerView.ViewHolder headerHolder;
    private int headerPosition = RecyclerView.NO_POSITION;

    private HeaderItemDecoration(Builder builder) {
        headerType = builder.headerType;
        dividerId = builder.dividerId;
        drawsDivider = builder.dividerEnabled && builder.dividerId != 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, drawsDivider ? 1 : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!drawsDivider) {
            return;
        }
        dividerPaint.setColor(ContextCompat.getColor(parent.getContext(), dividerId));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, dividerPaint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        View firstChild = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(firstChild);
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = firstPosition;
        while (position >= 0 && adapter.getItemViewType(position) != headerType) {
            position--;
        }
        // No header above, or the header row itself is still shown whole.
        if (position < 0 || (position == firstPosition && firstChild.getTop() >= parent.getPaddingTop())) {
            return;
        }
        View header = getHeaderView(parent, adapter, position);
        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && adapter.getItemViewType(childPosition) == headerType) {
                top = Math.min(top, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }

    @SuppressWarnings("unchecked")
    private View getHeaderView(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        if (headerHolder == null || headerPosition != position) {
            headerHolder = adapter.createViewHolder(parent, headerType);
            adapter.bindViewHolder(headerHolder, position);
            headerPosition = position;
            View view = headerHolder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return headerHolder.itemView;
    }

    public static class Builder {

        private final int headerType;
        private int dividerId;
        private boolean dividerEnabled = true;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder setDividerId(int dividerId) {
            this.dividerId = dividerId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            this.dividerEnabled = enable;
            return this;
        }

        public HeaderItemDecoration create() {
            return new HeaderItemDecoration(this);
        }
    }
}

package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for TimelineView (outside library, served by no registry): a vertical line through the
 * middle of the view, with the marker drawn on it at the top.
 */
public class TimelineView extends View {

    private final Paint linePaint = new Paint();
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
        if (marker != null) {
            int size = Math.min(getWidth(), marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : getWidth());
            int left = (getWidth() - size) / 2;
            marker.setBounds(left, 0, left + size, size);
            marker.draw(canvas);
        }
    }
}

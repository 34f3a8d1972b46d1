// Stand-in for MPAndroidChart's PieChart: keeps its slices and settings, draws no pie. A tap inside
// the circle highlights the slice under it; slices run clockwise from the rotation angle (0 points
// right), each as wide as its share of the total.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private int mCenterTextColor;
    private float mCenterTextSize;
    private boolean mDrawHole = true;
    private int mHoleColor;
    private float mHoleRadius;
    private int mTransparentCircleColor;
    private int mTransparentCircleAlpha;
    private float mTransparentCircleRadius;
    private boolean mDrawEntryLabels = true;
    /**
     * Starts at 0 here, so the first slice begins pointing right; MPAndroidChart's default of 270
     * starts it at the top.
     */
    private float mRotationAngle;
    /**
     * Only stored: dragging never turns the pie in this stub, while MPAndroidChart rotates it by
     * touch when this is enabled.
     */
    private boolean mRotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float dx = x - content.centerX();
        float dy = y - content.centerY();
        PieDataSet set = mData.getDataSetByIndex(0);
        if (set == null || radius <= 0f || dx * dx + dy * dy > radius * radius) return null;
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        if (total <= 0f) return null;
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = (angle % 360 + 360) % 360;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            start += value / total * 360f;
            if (angle < start) return new Highlight(i, value, 0);
        }
        return null;
    }
}

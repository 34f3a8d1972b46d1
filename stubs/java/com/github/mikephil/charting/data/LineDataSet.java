// Stand-in for MPAndroidChart's LineDataSet: keeps its entries and line style, draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends LineScatterCandleRadarDataSet<Entry> implements ILineDataSet {

    public enum Mode {
        HORIZONTAL_BEZIER
    }

    /**
     * Null until setMode; MPAndroidChart's LineDataSet starts in LINEAR mode, which this enum
     * lacks.
     */
    private Mode mMode;
    private float mLineWidth;
    private int mFillAlpha;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }
}

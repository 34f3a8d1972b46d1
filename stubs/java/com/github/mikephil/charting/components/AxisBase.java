// Stand-in for MPAndroidChart's AxisBase: keeps the axis settings, draws no axis. A custom minimum
// and maximum bound the chart's x range when touches are mapped to values.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mGranularityEnabled;
    protected int mGridColor;
    protected int mAxisLineColor;
    protected float[] mGridDashedLine;
    protected int mLabelCount;
    protected boolean mForceLabels;
    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    protected float mAxisMinimum;
    protected float mAxisMaximum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashedLine = new float[]{lineLength, spaceLength, phase};
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setLabelCount(int count) {
        // Stored unclamped here; MPAndroidChart limits the label count to between 2 and 25.
        mLabelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    /** The custom minimum if one is set, otherwise dataMin. */
    public float getAxisMinimum(float dataMin) {
        // Unlike MPAndroidChart, no axis spacing is taken off dataMin and nothing is stored; the
        // value is worked out anew on each call.
        return mCustomAxisMin ? mAxisMinimum : dataMin;
    }

    /** The custom maximum if one is set, otherwise dataMax. */
    public float getAxisMaximum(float dataMax) {
        return mCustomAxisMax ? mAxisMaximum : dataMax;
    }
}

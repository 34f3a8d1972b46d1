// Stand-in for MPAndroidChart's CandleDataSet: keeps its candles and their style, draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends LineScatterCandleRadarDataSet<CandleEntry> {

    private float mBarSpace;
    private boolean mShadowColorSameAsCandle;
    private int mIncreasingColor;
    private int mDecreasingColor;
    private Paint.Style mIncreasingPaintStyle;
    private Paint.Style mDecreasingPaintStyle;

    public CandleDataSet(List<CandleEntry> values, String label) {
        super(values, label);
    }

    public void setBarSpace(float space) {
        // Stored unclamped here; MPAndroidChart limits the bar space to between 0 and 0.45.
        mBarSpace = space;
    }

    public void setShadowColorSameAsCandle(boolean sameAsCandle) {
        mShadowColorSameAsCandle = sameAsCandle;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }
}

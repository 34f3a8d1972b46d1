// Stand-in for MPAndroidChart's Highlight: which value of a chart is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private float mX;
    private float mY;
    private int mDataSetIndex;
    /** In a combined chart, which of its data (line, bar, candle) the highlight belongs to. */
    private int mDataIndex = -1;
    private float mTouchY;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public int getDataIndex() {
        return mDataIndex;
    }

    public void setDataIndex(int dataIndex) {
        mDataIndex = dataIndex;
    }

    public float getTouchY() {
        return mTouchY;
    }

    public void setTouchY(float touchY) {
        mTouchY = touchY;
    }
}

// Stand-in for MPAndroidChart's ViewPortHandler: the chart's content area inside its offsets and the
// touch matrix (x scale and x translation, in pixels) that drags and pinches change. Scale is kept
// between the minimum and maximum, and the translation within the scaled content.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    protected final Matrix mMatrixTouch = new Matrix();
    protected final RectF mContentRect = new RectF();
    protected float mChartWidth;
    protected float mChartHeight;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
        limitTransAndScale(mMatrixTouch);
    }

    public float offsetLeft() {
        return mContentRect.left;
    }

    public float offsetRight() {
        return mChartWidth - mContentRect.right;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public void setMinimumScaleX(float xScale) {
        mMinScaleX = Math.max(1f, xScale);
        limitTransAndScale(mMatrixTouch);
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale;
        limitTransAndScale(mMatrixTouch);
    }

    public float getScaleX() {
        return values(mMatrixTouch)[Matrix.MSCALE_X];
    }

    public float getTransX() {
        return values(mMatrixTouch)[Matrix.MTRANS_X];
    }

    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /** Takes newMatrix as the touch matrix, within the limits, and writes the result back to it. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        limitTransAndScale(mMatrixTouch);
        if (invalidate) chart.invalidate();
        newMatrix.set(mMatrixTouch);
        return newMatrix;
    }

    private void limitTransAndScale(Matrix matrix) {
        float[] values = values(matrix);
        float scaleX = Math.min(Math.max(mMinScaleX, values[Matrix.MSCALE_X]), mMaxScaleX);
        float maxTransX = -contentWidth() * (scaleX - 1f);
        values[Matrix.MSCALE_X] = scaleX;
        values[Matrix.MTRANS_X] = Math.min(Math.max(values[Matrix.MTRANS_X], maxTransX), 0f);
        matrix.setValues(values);
    }

    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}

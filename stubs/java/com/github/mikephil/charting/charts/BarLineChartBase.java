// Stand-in for MPAndroidChart's BarLineChartBase: a chart with x and y axes. It keeps the axis
// settings and draws no axis; a drag moves its view along x and a two-finger pinch scales it,
// through the ViewPortHandler, and both tell the gesture listener. X values map onto the content
// width times the x scale, from the axis minimum (or the data's) to the axis maximum (or the data's).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected boolean mDrawBorders;
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mAutoScaleMinMaxEnabled;
    private Float mPendingMoveX;
    private float mLastTouchX;
    private float mLastSpanX;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** Back to no zoom: the smallest x scale allowed and no translation. */
    public void resetZoom() {
        mViewPortHandler.refresh(new Matrix(), this, true);
    }

    /** Scrolls so that xValue is at the left edge of the content, as far as the limits allow. */
    public void moveViewToX(float xValue) {
        if (mViewPortHandler.contentWidth() <= 0f) {
            // Not laid out yet: done once the size is known.
            mPendingMoveX = xValue;
            return;
        }
        if (mData == null) return;
        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
        float[] values = new float[9];
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = -(xValue - xRangeMin()) / xRange() * mViewPortHandler.contentWidth()
                * values[Matrix.MSCALE_X];
        matrix.setValues(values);
        mViewPortHandler.refresh(matrix, this, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingMoveX != null && mViewPortHandler.contentWidth() > 0f) {
            float xValue = mPendingMoveX;
            mPendingMoveX = null;
            moveViewToX(xValue);
        }
    }

    private float xRangeMin() {
        return mXAxis.getAxisMinimum(mData.getXMin());
    }

    private float xRange() {
        float range = mXAxis.getAxisMaximum(mData.getXMax()) - xRangeMin();
        return range > 0f ? range : 1f;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float scaledWidth = mViewPortHandler.contentWidth() * mViewPortHandler.getScaleX();
        if (scaledWidth <= 0f) return null;
        float xValue = xRangeMin() + (x - mViewPortHandler.offsetLeft() - mViewPortHandler.getTransX())
                / scaledWidth * xRange();
        return mData.getHighlightForX(xValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!super.onTouchEvent(event)) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastSpanX = spanX(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is.
                mLastTouchX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = spanX(event);
                    if (mScaleXEnabled && mLastSpanX > 0f && span > 0f) {
                        float scale = span / mLastSpanX;
                        float pivot = (event.getX(0) + event.getX(1)) / 2f - mViewPortHandler.offsetLeft();
                        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
                        matrix.postScale(scale, 1f, pivot, 0f);
                        mViewPortHandler.refresh(matrix, this, true);
                        if (mGestureListener != null) mGestureListener.onChartScale(event, scale, 1f);
                    }
                    mLastSpanX = span;
                } else if (mDragEnabled && mTouchMoved) {
                    float dX = event.getX() - mLastTouchX;
                    mLastTouchX = event.getX();
                    Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
                    matrix.postTranslate(dX, 0f);
                    mViewPortHandler.refresh(matrix, this, true);
                    if (mGestureListener != null) mGestureListener.onChartTranslate(event, dX, 0f);
                }
                break;
        }
        return true;
    }

    private static float spanX(MotionEvent event) {
        return Math.abs(event.getX(0) - event.getX(1));
    }
}

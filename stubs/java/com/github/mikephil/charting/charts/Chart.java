// Stand-in for MPAndroidChart's Chart: keeps the data, settings, marker, listeners and highlighted
// values it is given, and draws no chart, only the no-data text while it has no data. A tap
// highlights the value under it and tells the selection listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    /**
     * Empty by default in this stub, so nothing is drawn while there is no data until
     * setNoDataText is called; MPAndroidChart starts with a default message.
     */
    protected String mNoDataText = "";
    protected Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until setDescription is called here, whereas MPAndroidChart creates a default
     * Description when the chart is built.
     */
    protected Description mDescription;
    protected Legend mLegend = new Legend();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected float mExtraLeftOffset;
    protected float mExtraTopOffset;
    protected float mExtraRightOffset;
    protected float mExtraBottomOffset;
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected boolean mDragDecelerationEnabled = true;
    protected float mDragDecelerationFrictionCoef;
    protected boolean mDrawMarkers = true;
    protected IMarker mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected Highlight[] mIndicesToHighlight;
    /** Set once a touch has moved beyond the touch slop, so lifting it is no tap. */
    protected boolean mTouchMoved;
    private float mTouchStartX;
    private float mTouchStartY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics()));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Nothing is cached from the data, so there is nothing to recompute. */
    public void notifyDataSetChanged() {
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = left;
        mExtraTopOffset = top;
        mExtraRightOffset = right;
        mExtraBottomOffset = bottom;
        calculateOffsets();
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
        calculateOffsets();
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
        calculateOffsets();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighLightPerTapEnabled = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    /** The stand-in animates nothing: the data is shown at once. */
    public void animateX(int durationMillis) {
    }

    /** The stand-in animates nothing: the data is shown at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    /**
     * Highlights the value, or nothing when high is null or points at no entry, and if asked tells
     * the selection listener.
     */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || mData == null ? null : mData.getEntryForHighlight(high);
        if (e == null) {
            highlightValues(null);
            if (callListener && mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            highlightValues(new Highlight[]{high});
            if (callListener && mSelectionListener != null) mSelectionListener.onValueSelected(e, high);
        }
    }

    /** Keeps the highlights and fills the marker from the first one. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        // MPAndroidChart refreshes the marker for each highlight while drawing and then draws it;
        // this stub refreshes it only for the first highlight, at once, and never draws it.
        if (highs != null && highs.length > 0 && mData != null && mDrawMarkers && mMarker != null) {
            Entry e = mData.getEntryForHighlight(highs[0]);
            if (e != null) mMarker.refreshContent(e, highs[0]);
        }
        invalidate();
    }

    /** The highlight of the value under the touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        // The gesture listener is never called in this stub, while MPAndroidChart reports gesture
        // starts, taps, drags, flings and scales to it; here a second pointer or a move past the
        // slop only cancels the tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mTouchMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMoved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mTouchStartX) > slop || Math.abs(event.getY() - mTouchStartY) > slop) {
                    mTouchMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mTouchMoved && mHighLightPerTapEnabled) {
                    // Tapping the value that is already highlighted highlights it again here,
                    // whereas MPAndroidChart clears the highlight on such a repeated tap.
                    highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
    }

    /** The content area is the view less the extra offsets (given in dp). */
    protected void calculateOffsets() {
        float density = getResources().getDisplayMetrics().density;
        // MPAndroidChart also reserves room for the legend, axis labels and a minimum offset; in
        // this stub the content rect shrinks only by the extra offsets.
        mViewPortHandler.restrainViewPort(mExtraLeftOffset * density, mExtraTopOffset * density,
                mExtraRightOffset * density, mExtraBottomOffset * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null && !TextUtils.isEmpty(mNoDataText)) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        }
    }
}

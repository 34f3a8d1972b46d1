// Stand-in for MPAndroidChart's OnChartGestureListener: told when a drag moves the chart's view or
// a pinch scales it.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);
}

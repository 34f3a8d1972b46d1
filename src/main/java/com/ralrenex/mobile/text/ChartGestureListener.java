package com.ralrenex.mobile.text;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Keeps a group of charts in step: when the source chart is dragged or scaled, every other chart of
 * the group takes its viewport (x scale and translation), so all show the same bars.
 */
public class ChartGestureListener implements OnChartGestureListener {

    private CombinedChart sourceChart;
    private CombinedChart[] charts;

    public ChartGestureListener(CombinedChart sourceChart, CombinedChart[] charts) {
        this.sourceChart = sourceChart;
        this.charts = charts;
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    private void syncCharts() {
        Matrix sourceMatrix = sourceChart.getViewPortHandler().getMatrixTouch();
        for (CombinedChart chart : charts) {
            if (chart != sourceChart) {
                chart.getViewPortHandler().refresh(new Matrix(sourceMatrix), chart, true);
            }
        }
    }
}

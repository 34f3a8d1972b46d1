package com.ralrenex.mobile.view.chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.ralrenex.mobile.R;

/**
 * Horizontal line through the highlighted value, as wide as the chart's content. The data sets draw
 * no horizontal highlight line of their own.
 */
public class LineMarkerView extends MarkerView {

    private View lineView;

    public LineMarkerView(Context context) {
        super(context, R.layout.view_marker_line_layout);
        lineView = findViewById(R.id.view_marker_line);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        lineView.getLayoutParams().width = (int) getChartView().getViewPortHandler().contentWidth();
        super.refreshContent(e, highlight);
    }
}

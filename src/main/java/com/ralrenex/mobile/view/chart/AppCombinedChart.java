package com.ralrenex.mobile.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Combined chart of the quotes screen with three markers for the highlighted bar: its time under the
 * x axis, its value beside the y axis and a horizontal line across the chart. Any of them may be
 * null; the sub chart has no time marker.
 */
public class AppCombinedChart extends CombinedChart {

    private XAxisMarkerView xAxisMarker;
    private ValueMarkerView valueMarker;
    private LineMarkerView lineMarker;

    public AppCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkers(XAxisMarkerView xAxisMarker, ValueMarkerView valueMarker, LineMarkerView lineMarker) {
        this.xAxisMarker = xAxisMarker;
        this.valueMarker = valueMarker;
        this.lineMarker = lineMarker;
        for (MarkerView marker : new MarkerView[]{xAxisMarker, valueMarker, lineMarker}) {
            if (marker != null) {
                marker.setChartView(this);
            }
        }
    }

    public void setMarkers(ValueMarkerView valueMarker, LineMarkerView lineMarker) {
        setMarkers(null, valueMarker, lineMarker);
    }

    /**
     * Fills every marker from the entry of the first highlight.
     */
    @Override
    public void highlightValues(Highlight[] highs) {
        super.highlightValues(highs);
        if (highs == null || highs.length == 0 || getData() == null) {
            return;
        }
        Entry entry = getData().getEntryForHighlight(highs[0]);
        if (entry == null) {
            return;
        }
        for (MarkerView marker : new MarkerView[]{xAxisMarker, valueMarker, lineMarker}) {
            if (marker != null) {
                marker.refreshContent(entry, highs[0]);
            }
        }
    }
}

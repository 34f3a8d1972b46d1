package com.ralrenex.mobile.view.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.ralrenex.mobile.R;

/**
 * Marker beside the right axis showing the value of the highlighted entry of this chart (a candle's
 * close, a MACD bar, a line point), formatted like the right axis labels.
 */
public class ValueMarkerView extends MarkerView {

    private TextView contentText;

    public ValueMarkerView(Context context) {
        super(context, R.layout.view_marker_axis_layout);
        contentText = (TextView) findViewById(R.id.text_marker_data);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        YAxis axis = ((CombinedChart) getChartView()).getAxisRight();
        IAxisValueFormatter formatter = axis.getValueFormatter();
        contentText.setText(formatter != null ? formatter.getFormattedValue(e.getY(), axis) : String.valueOf(e.getY()));
        super.refreshContent(e, highlight);
    }
}

package com.ralrenex.mobile.view.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.ralrenex.mobile.R;

import java.util.List;

/**
 * Marker under the x axis showing the time of the highlighted bar. Entry x is the bar's index, and
 * labels holds one time per bar in the same order (the caller's list, so it follows new data).
 */
public class XAxisMarkerView extends MarkerView {

    private TextView contentText;
    private List<String> labels;

    public XAxisMarkerView(Context context, List<String> labels) {
        super(context, R.layout.view_marker_axis_layout);
        this.labels = labels;
        contentText = (TextView) findViewById(R.id.text_marker_data);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int index = (int) e.getX();
        contentText.setText(index >= 0 && index < labels.size() ? labels.get(index) : "");
        super.refreshContent(e, highlight);
    }
}

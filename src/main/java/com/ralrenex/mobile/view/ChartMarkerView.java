/*
 * Shows a chart marker bubble with the highlighted entry's Y value, formatted to two decimals and
 * placed into a caller-chosen format string. The constructor inflates the bubble layout and keeps
 * its text view. On each highlight, refreshContent rebuilds the styled text and then hands off to
 * MarkerView, while getOffset places the bubble above the touched point.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.FormatUtils;

public class ChartMarkerView extends MarkerView {

    /**
     * Found once in the constructor and reused by every refresh.
     */
    private TextView contentText;
    /**
     * String resource that the formatted value is inserted into; it also sets how much of the end
     * of the text stays unstyled.
     */
    private int formatResId;

    public ChartMarkerView(Context context, int formatResId) {
        super(context, R.layout.view_marker_pl_layout);

        this.formatResId = formatResId;

        contentText = (TextView) findViewById(R.id.text_marker_data);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the bubble horizontally and lifts it by its full height, so it sits just above
        // the point; a 100×40 px bubble gets offset (-50, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        Resources res = getResources();

        // The Y value goes through Float.toString before two-decimal formatting, so FormatUtils
        // receives text, not a number.
        String content = res.getString(formatResId, FormatUtils.formatDecimalTwo(Float.toString(e.getY())));
        int contentTextSize = res.getDimensionPixelSize(R.dimen.sp_12);

        // Colours and resizes the text from index 0 up to its length less the count
        // FormatUtils.getStringLength returns for the same format resource.
        SpannableString ss = FormatUtils.arrangeContentStyle(content, 0, content.length() - FormatUtils.getStringLength(formatResId), res.getColor(R.color.red_style1), contentTextSize, 0);
        contentText.setText(ss);

        // Called after setText so the base MarkerView measures and lays out the bubble with the
        // new text.
        super.refreshContent(e, highlight);
    }
}

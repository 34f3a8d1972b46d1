// Stand-in for MPAndroidChart's CombinedChart: keeps its combined line, bar and candle data and the
// order they would be drawn in, draws none of them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        CANDLE,
        LINE
    }

    protected DrawOrder[] mDrawOrder;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }
}

// Stand-in for MPAndroidChart's BarDataSet: keeps its bars and their style, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int mHighLightAlpha;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setHighLightAlpha(int alpha) {
        mHighLightAlpha = alpha;
    }
}

// Stand-in for MPAndroidChart's LineScatterCandleRadarDataSet: the highlight line settings of line
// and candle sets, kept and not drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineScatterCandleRadarDataSet<T extends Entry> extends DataSet<T> {

    protected boolean mDrawHorizontalHighlightIndicator = true;
    protected float mHighlightLineWidth;

    public LineScatterCandleRadarDataSet(List<T> values, String label) {
        super(values, label);
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }
}

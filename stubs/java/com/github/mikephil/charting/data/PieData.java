// Stand-in for MPAndroidChart's PieData: keeps the slice set, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public void setDrawValues(boolean enabled) {
        for (PieDataSet set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    /** A pie highlight's x is the index of its slice. */
    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        PieDataSet set = getDataSetByIndex(highlight.getDataSetIndex());
        int index = (int) highlight.getX();
        return set != null && index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}

// Stand-in for MPAndroidChart's CombinedData: keeps the line, bar and candle data of one combined
// chart. A highlight's data index picks one of them, in the order line, bar, candle, counting only
// those that are set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private CandleData mCandleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        collectDataSets();
    }

    public void setData(BarData data) {
        mBarData = data;
        collectDataSets();
    }

    public void setData(CandleData data) {
        mCandleData = data;
        collectDataSets();
    }

    public List<ChartData<?>> getAllData() {
        List<ChartData<?>> all = new ArrayList<>();
        if (mLineData != null) all.add(mLineData);
        if (mBarData != null) all.add(mBarData);
        if (mCandleData != null) all.add(mCandleData);
        return all;
    }

    private void collectDataSets() {
        mDataSets.clear();
        for (ChartData<?> data : getAllData()) {
            mDataSets.addAll(data.mDataSets);
        }
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        List<ChartData<?>> all = getAllData();
        int dataIndex = highlight.getDataIndex();
        // MPAndroidChart also requires the entry's y to equal the highlight's y; here the first
        // entry in that set with a matching x is returned.
        return dataIndex >= 0 && dataIndex < all.size() ? all.get(dataIndex).getEntryForHighlight(highlight) : null;
    }

    @Override
    public Highlight getHighlightForX(float xValue) {
        Highlight closest = null;
        List<ChartData<?>> all = getAllData();
        for (int dataIndex = 0; dataIndex < all.size(); dataIndex++) {
            Highlight highlight = all.get(dataIndex).getHighlightForX(xValue);
            if (highlight != null && (closest == null || Math.abs(highlight.getX() - xValue) < Math.abs(closest.getX() - xValue))) {
                highlight.setDataIndex(dataIndex);
                closest = highlight;
            }
        }
        return closest;
    }
}

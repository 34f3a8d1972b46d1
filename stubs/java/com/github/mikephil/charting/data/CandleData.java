// Stand-in for MPAndroidChart's CandleData: keeps the candle set, draws nothing.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(CandleDataSet dataSet) {
        super(dataSet);
    }
}

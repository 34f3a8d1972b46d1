// Stand-in for MPAndroidChart's CandleEntry: one candle; its y is the close.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float shadowHigh;
    private float shadowLow;
    private float open;
    private float close;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, close);
        this.shadowHigh = shadowH;
        this.shadowLow = shadowL;
        this.open = open;
        this.close = close;
    }
}

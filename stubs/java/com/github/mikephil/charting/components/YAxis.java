// Stand-in for MPAndroidChart's YAxis: keeps the y axis settings, draws no axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART,
        INSIDE_CHART
    }

    private YAxisLabelPosition mPosition;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }
}

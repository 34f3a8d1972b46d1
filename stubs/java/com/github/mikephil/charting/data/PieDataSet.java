// Stand-in for MPAndroidChart's PieDataSet: keeps its slices and their style, draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    private float mSliceSpace;
    private float mSelectionShift;
    private float mValueLinePart1OffsetPercentage;
    private float mValueLinePart1Length;
    private float mValueLinePart2Length;
    /**
     * Null until set; MPAndroidChart starts at INSIDE_SLICE, which this enum lacks.
     */
    private ValuePosition mYValuePosition;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        mValueLinePart1OffsetPercentage = percentage;
    }

    public void setValueLinePart1Length(float length) {
        mValueLinePart1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        mValueLinePart2Length = length;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }
}

// Stand-in for MPAndroidChart's DataSet: keeps its entries and the style it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mValues;
    protected String mLabel;
    /**
     * Starts empty in this stub; MPAndroidChart's data sets start with one default color.
     */
    protected List<Integer> mColors = new ArrayList<>();
    protected int mHighLightColor;
    protected boolean mHighlightEnabled = true;
    protected boolean mDrawValues = true;
    protected boolean mDrawIcons = true;

    public DataSet(List<T> values, String label) {
        // A null list is stored as is here, so getEntryCount then throws; MPAndroidChart replaces
        // null with an empty list.
        mValues = values;
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }
}

// Stand-in for MPAndroidChart's ChartData: keeps the data sets a chart shows and finds the entries
// that a highlight or a touch points at.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public void addDataSet(T dataSet) {
        mDataSets.add(dataSet);
    }

    /** Nothing is cached here, so there is nothing to recompute. */
    public void notifyDataChanged() {
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    /** The entry of the highlight's data set at the highlight's x, or null. */
    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null) return null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            if (entry.getX() == highlight.getX()) return entry;
        }
        return null;
    }

    /**
     * The highlight of the entry nearest to xValue among the sets that allow highlighting, or null.
     * On a tie the earlier set wins.
     */
    public Highlight getHighlightForX(float xValue) {
        Highlight closest = null;
        for (int setIndex = 0; setIndex < mDataSets.size(); setIndex++) {
            T set = mDataSets.get(setIndex);
            if (!set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                if (closest == null || Math.abs(entry.getX() - xValue) < Math.abs(closest.getX() - xValue)) {
                    closest = new Highlight(entry.getX(), entry.getY(), setIndex);
                }
            }
        }
        return closest;
    }
}

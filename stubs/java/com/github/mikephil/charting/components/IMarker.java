// Stand-in for MPAndroidChart's IMarker: a view that shows the highlighted value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Fills the marker from the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);
}

// Stand-in for MPAndroidChart's Legend: keeps the legend settings, draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Each enum here holds a single constant, while MPAndroidChart's versions offer more forms,
     * alignments, directions and orientations.
     */
    public enum LegendForm {
        CIRCLE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT
    }

    public enum LegendDirection {
        LEFT_TO_RIGHT
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private LegendForm mForm;
    private float mFormSize;
    private LegendVerticalAlignment mVerticalAlignment;
    private LegendHorizontalAlignment mHorizontalAlignment;
    private LegendDirection mDirection;
    private LegendOrientation mOrientation;
    private float mXEntrySpace;
    private boolean mWordWrapEnabled;
    private boolean mDrawInside;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    public void setDirection(LegendDirection direction) {
        mDirection = direction;
    }

    public void setOrientation(LegendOrientation orientation) {
        mOrientation = orientation;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setDrawInside(boolean enabled) {
        mDrawInside = enabled;
    }
}

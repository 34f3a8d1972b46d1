// Stand-in for MPAndroidChart's ComponentBase: the settings shared by axes, legend and description,
// kept and not drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mTextSize;
    protected int mTextColor;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}

// Stand-in for MPAndroidChart's Easing: names the easing of an animation (the stand-in animates
// nothing).
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}

package com.ralrenex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.iwgang.countdownview.CountdownView;

/**
 * The countdown of the weekly rankings' header; start(long) counts down the given milliseconds.
 */
public class MustCountdownView extends CountdownView {

    public MustCountdownView(Context context) {
        super(context);
    }

    public MustCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.ralrenex.mobile.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import cn.iwgang.countdownview.CountdownView;

/**
 * The countdown of the weekly rankings' header; start(long) counts down the given milliseconds.
 * CountdownView stops when taken off the window; this one goes on with the time left when put
 * back, as the list does with its header when it is laid out again.
 */
public class MustCountdownView extends CountdownView {
    private long endTime;

    public MustCountdownView(Context context) {
        super(context);
    }

    public MustCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start(long millisecond) {
        endTime = SystemClock.elapsedRealtime() + millisecond;
        super.start(millisecond);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        long remain = endTime - SystemClock.elapsedRealtime();
        if (remain > 0) super.start(remain);
    }
}

/*
 * Chained setters only record fields and return this; init writes them all to the window at once,
 * and after destroy clears the activity a later init returns without effect.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for ImmersionBar: collects the status bar settings of one activity and puts them on its
 * window at init(): colour, dark icons, shown or hidden, content below the bar, soft input mode.
 */
public class ImmersionBar {
    private Activity activity;
    private int statusBarColor = android.R.color.transparent;
    private boolean fitsSystemWindows;
    private boolean darkFont;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;
    private boolean keyboardEnable;
    private int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        this.statusBarColor = statusBarColorRes;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        this.darkFont = isDarkFont;
        return this;
    }

    /**
     * The alpha that would darken the bar where dark icons are not supported is not drawn here.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        return statusBarDarkFont(isDarkFont);
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        this.keyboardEnable = enable;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable, int keyboardMode) {
        this.keyboardMode = keyboardMode;
        return keyboardEnable(enable);
    }

    public void init() {
        if (activity == null) return;
        Window window = activity.getWindow();
        // Below Lollipop nothing is tinted here, while ImmersionBar tints Android 4.4 status bars
        // through a view of its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, statusBarColor));
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (barHide == BarHide.FLAG_HIDE_STATUS_BAR) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (keyboardEnable) {
            window.setSoftInputMode(keyboardMode);
        }
    }

    public void destroy() {
        activity = null;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}

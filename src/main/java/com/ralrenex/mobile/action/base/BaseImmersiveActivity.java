/*
 * Adds a white status bar with dark icons on top of the toolbar setup. It is created after the
 * base onCreate has set the layout and run setupViews, and it is released in onDestroy.
 */
package com.ralrenex.mobile.action.base;

import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.ralrenex.mobile.R;

public abstract class BaseImmersiveActivity extends BaseToolbarActivity {

    protected ImmersionBar mImmersionBar;

    private void setupImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.white).fitsSystemWindows(true).statusBarDarkFont(true, 1.0f);
        mImmersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, int resId) {
        super.onCreate(savedInstanceState, resId);
        setupImmersionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null)
            mImmersionBar.destroy();
    }

}

package com.ralrenex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ajguan.library.EasyRefreshLayout;
import com.ralrenex.mobile.R;

/**
 * The app's pull-to-refresh and load-more layout, in the app's accent colour.
 */
public class MustRefreshLayout extends EasyRefreshLayout {

    public MustRefreshLayout(Context context) {
        this(context, null);
    }

    public MustRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.colorAccent);
    }
}

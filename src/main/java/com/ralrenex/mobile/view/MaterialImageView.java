package com.ralrenex.mobile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The image cell of the post and news picture grids.
 */
public class MaterialImageView extends AppCompatImageView {

    public MaterialImageView(Context context) {
        super(context);
    }

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

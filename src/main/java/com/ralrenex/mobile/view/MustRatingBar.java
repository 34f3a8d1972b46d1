package com.ralrenex.mobile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * The importance stars of a calendar row; the layout sets the star count and makes it an
 * indicator.
 */
public class MustRatingBar extends AppCompatRatingBar {

    public MustRatingBar(Context context) {
        super(context);
    }

    public MustRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

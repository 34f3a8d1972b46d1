/*
 * Marks the selected page's dot in a row of indicator ImageViews and passes every page event on to
 * an optional second listener. The dots and the two drawable ids come in through the constructor;
 * setOnPageChangeListener may attach the forwarded listener at any time, and until then events
 * stop here.
 */
package com.bigkoo.convenientbanner.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

public class CBPageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ArrayList<ImageView> pointViews;
    /**
     * Index 0 is the drawable for an unselected dot, index 1 the one for the selected dot.
     */
    private int[] pageIndicatorIds;

    public CBPageChangeListener(ArrayList<ImageView> imageViews, int[] resIds) {
        this.pointViews = imageViews;
        this.pageIndicatorIds = resIds;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Example with three dots and position 1: dot 1 gets pageIndicatorIds[1], and dots 0 and 2
        // get pageIndicatorIds[0]. Position must be a valid index into pointViews.
        for (int i = 0; i < pointViews.size(); i++) {
            pointViews.get(position).setImageResource(pageIndicatorIds[1]);
            if (position != i) {
                pointViews.get(i).setImageResource(pageIndicatorIds[0]);
            }
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener
                                                listener) {
        this.onPageChangeListener = listener;
    }
}

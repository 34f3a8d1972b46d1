package com.bigkoo.convenientbanner.c;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

public class a_2 implements ViewPager.OnPageChangeListener {

    private ViewPager.OnPageChangeListener c;
    private ArrayList<ImageView> a;
    private int[] b;

    public a_2(ArrayList<ImageView> imageViews, int[] resIds) {
        this.a = imageViews;
        this.b = resIds;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (c != null) {
            c.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (c != null) {
            c.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < a.size(); i++) {
            a.get(position).setImageResource(b[1]);
            if (position != i) {
                a.get(i).setImageResource(b[0]);
            }
        }
        if (c != null) {
            c.onPageSelected(position);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener
                                                listener) {
        this.c = listener;
    }
}

/*
 * Pages through a fixed list of RecyclerViews in a ViewPager, where each page is the RecyclerView
 * itself. A page is added to the container when instantiated and removed when destroyed, so the
 * same view instances come back each time.
 */
package com.ralrenex.mobile.adapter.home;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerViewPagerAdapter extends PagerAdapter {
    private ArrayList<RecyclerView> views;

    public RecyclerViewPagerAdapter(ArrayList<RecyclerView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so the match is a plain identity
        // check.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.views.get(position));
        return this.views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    /**
     * Returns the stored RecyclerView for that page, whether or not it is currently attached.
     */
    public RecyclerView getViewByPosition(int position) {
        return this.views.get(position);
    }
}

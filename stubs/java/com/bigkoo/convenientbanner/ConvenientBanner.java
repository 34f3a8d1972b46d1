/*
 * The library's ConvenientBanner stops turning while it is touched and starts again when the touch
 * ends; this stub has no touch handling, so turning goes on under a finger.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.CBPageChangeListener;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ConvenientBanner (outside library, served by no registry): a ViewPager of pages
 * made by the caller's holders, a row of indicator dots at the bottom, page clicks and automatic
 * turning. Pages are not looped: turning wraps from the last page back to the first, so every
 * position handed on (to the holders, the dots' page-change listener and the click listener) is
 * the index in the list given to setPages.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * The library's enum also has ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT; this stub offers only
     * CENTER_HORIZONTAL.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final ArrayList<ImageView> indicatorDots = new ArrayList<ImageView>();
    private CBPageChangeListener indicatorListener;
    private List<T> datas = new ArrayList<T>();
    private OnItemClickListener onItemClickListener;
    private long turningInterval;

    private final Runnable turningTask = new Runnable() {
        @Override
        public void run() {
            int count = datas.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, turningInterval);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorContainer, params);
    }

    public ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        this.datas = datas;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = holderCreator.createHolder();
                View view = holder.createView(getContext());
                container.addView(view);
                holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    /**
     * One dot per page: pageIndicatorIds[0] for the others, pageIndicatorIds[1] for the current one.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorContainer.removeAllViews();
        indicatorDots.clear();
        if (indicatorListener != null) {
            viewPager.removeOnPageChangeListener(indicatorListener);
        }
        int padding = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            dot.setImageResource(i == viewPager.getCurrentItem() ? pageIndicatorIds[1] : pageIndicatorIds[0]);
            indicatorDots.add(dot);
            indicatorContainer.addView(dot);
        }
        indicatorListener = new CBPageChangeListener(indicatorDots, pageIndicatorIds);
        viewPager.addOnPageChangeListener(indicatorListener);
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorContainer.getLayoutParams();
        if (align == PageIndicatorAlign.CENTER_HORIZONTAL) {
            params.addRule(CENTER_HORIZONTAL);
        }
        indicatorContainer.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Turns to the next page every autoTurningTime ms, also when the pages are set later.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        removeCallbacks(turningTask);
        turningInterval = autoTurningTime;
        postDelayed(turningTask, autoTurningTime);
        return this;
    }
}

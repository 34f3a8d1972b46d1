/*
 * Image pager screen: the URL list from the intent feeds a PagerAdapter that builds one ImageView
 * per page and loads it with Glide, while a page listener keeps the toolbar title at
 * "current/total". setupViews reads the extras, installs the adapter and the listener, jumps to
 * the requested page and then sets the first title itself.
 */
package com.ralrenex.mobile.action;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the image URLs of KEY_EXTRA_DATA, starting at KEY_EXTRA_POSITION; the title shows
 * which image of how many. A tap on the image closes the preview.
 */
public class ImagePreviewActivity extends BaseImmersiveActivity {

    /**
     * Never null after setupViews, because a missing extra becomes an empty list.
     */
    private List<String> imageUrls;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Positions are 0-based, so the third of five images shows "3/5".
            setToolbarTitle((position + 1) + "/" + imageUrls.size());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_image_preview_layout);
    }

    @Override
    protected int getToolbarTitle() {
        return 0;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupViews() {
        imageUrls = (List<String>) getIntent().getSerializableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        ViewPager pager = findViewById(R.id.image_preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(closeListener);
                // Loading is tied to this activity's lifecycle, so it stops with the activity.
                Glide.with(ImagePreviewActivity.this).load(imageUrls.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages leaving the range the pager keeps are removed here and rebuilt by
                // instantiateItem when they come back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(pageChangeListener);
        int position = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", 0);
        // ViewPager clamps the position to the list, e.g. 7 with five images opens the last one.
        pager.setCurrentItem(position, false);
        // onPageSelected fires only when the page changes, so opening at the first image would
        // leave no title without this call. getCurrentItem gives the clamped page.
        pageChangeListener.onPageSelected(pager.getCurrentItem());
    }
}

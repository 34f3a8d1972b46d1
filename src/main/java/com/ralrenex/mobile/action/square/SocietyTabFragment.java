/*
 * Hosts two pages in a ViewPager under a tab strip, a circle page at index 0 and a rank manager
 * page at index 1. Page changes show the search button on page 0 and hide it on other pages
 * through AnimHelper. setCurrentPage lets other code switch pages; for page 1 it also tells the
 * rank manager to show its overall rank view.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.util.AnimHelper;

public class SocietyTabFragment extends BaseFragment {
	private ViewPager pager;
	private FragmentPagerItemAdapter pagerAdapter;
	private AnimHelper animHelper;
	private ImageView searchButton;

	/**
	 * Only the search button uses this listener. It opens circle search, and any other id is
	 * ignored.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.action_search:
					startActivity(new Intent(context, CircleSearchActivity.class));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_society_layout;
	}

	@Override
	protected void onViewReady(View rootView) {

		// The order added here fixes the page indexes: circle is 0 and rank is 1. onPageSelected
		// and setCurrentPage rely on that order.
		pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
							FragmentPagerItems.with(context)
							.add(R.string.navigation_tab_society_circle, SocietyCircleFragment.class)
							.add(R.string.navigation_tab_society_rank, RankManagerFragment.class).create());
		pager = (ViewPager)rootView.findViewById(R.id.society_views_container);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(pageChangeListener);

		SmartTabLayout tabLayout = (SmartTabLayout)rootView.findViewById(R.id.tabs);
		tabLayout.setViewPager(pager);
		searchButton = (ImageView)rootView.findViewById(R.id.action_search);
		searchButton.setOnClickListener(searchClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so it exists before any page change reaches the listener.
		animHelper = new AnimHelper(context);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 animates the search button in; any other page animates it out.
			if (position == 0) {
				animHelper.showAnimView(searchButton);
			} else {
				animHelper.hideAnimView(searchButton, true);
			}
		}
	};

	/**
	 * Reads pager, so it works only after onViewReady has run. A negative page is ignored.
	 */
	public void setCurrentPage(int page) {
		if (page < 0 || page > pager.getAdapter().getCount()) {
			return;
		}
		pager.setCurrentItem(page, true);
		if (page == 1) {
			// The rank page is fetched from the adapter. The instanceof check skips anything that
			// is not a RankManagerFragment, including no fragment at all.
			Fragment rankPage = pagerAdapter.getPage(1);
			if (rankPage instanceof RankManagerFragment) {
				((RankManagerFragment)rankPage).setCurrentShowPage(R.id.radio_action_overall_rank);
			}
		}
	}

}

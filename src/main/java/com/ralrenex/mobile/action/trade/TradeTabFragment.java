/*
 * Hosts three child fragments in a swipeable ViewPager with a SmartTabLayout tab strip, in the
 * order TradeInterestFragment, TradeFollowFragment and HistoryFragment. When the interest page is
 * the one on screen, onSwitchResume is forwarded to it.
 */
package com.ralrenex.mobile.action.trade;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;

public class TradeTabFragment extends BaseFragment {
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_trade_layout;
    }

    @Override
    protected void onViewReady(View rootView) {
        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), FragmentPagerItems.with(context)
                .add(R.string.navigation_tab_rob, TradeInterestFragment.class)
                .add(R.string.navigation_tab_follow, TradeFollowFragment.class)
                .add(R.string.navigation_tab_history, HistoryFragment.class)
                .create());


        viewPager = (ViewPager) rootView.findViewById(R.id.must_views_container);
        // With three pages, a limit of 3 covers every other page, so none of them is destroyed
        // when swiped away.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.tabs);
        viewPagerTab.setViewPager(viewPager);
    }

    public void onSwitchResume() {
        int index = viewPager.getCurrentItem();
        // getPage can return null, hence the check before the type test.
        Fragment f = pagerAdapter.getPage(index);
        if (f != null) {
            if (f instanceof TradeInterestFragment) {
                ((TradeInterestFragment) f).onSwitchResume();
            }
        }
    }
}

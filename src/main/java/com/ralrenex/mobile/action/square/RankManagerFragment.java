/*
 * Shows one of three rank lists in a child container, chosen by a radio-button tab bar, and
 * reloads the shown lists when login state changes. Each checked tab hands a child fragment class
 * name and a show id (1 to 3) to a Utils helper, which puts it into the rank container through the
 * child fragment manager. onViewReady must attach the tab listener before it checks the overall
 * tab, so that this first check loads the first list. The fragment stays subscribed to the default
 * EventBus from onCreate to onDestroy. On an exit-login or login-success event, every
 * LevelChartBaseFragment child is told to reload its data.
 */
package com.ralrenex.mobile.action.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class RankManagerFragment extends BaseFragment {

    /**
     * One Utils instance is reused for every tab switch.
     */
    private final Utils fragmentSwitcher = new Utils();
    private RadioGroup tabGroup;

    /**
     * Uses the child fragment manager, so the rank lists belong to this fragment and are listed by
     * onHandlerLoginEvent; the null argument is passed to the helper unchanged.
     */
    private void switchRankFragment(String to, int showId) {
        fragmentSwitcher.onSwitchContentFrom(this.context,
                getChildFragmentManager(),
                R.id.rank_views_container,
                to, null, showId);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button id to a show id: overall rank 1, rate rank 2,
                    // winning rank 3. Any other id changes nothing.
                    switch (checkedId) {
                        case R.id.radio_action_overall_rank:
                            switchRankFragment(RankOverallFragment.class.getName(), 1);
                            break;
                        case R.id.radio_action_rate_rank:
                            switchRankFragment(SocietyRankFragment.class.getName(), 2);
                            break;
                        case R.id.radio_action_winning_rank:
                            switchRankFragment(WinningRankFragment.class.getName(), 3);
                            break;
                    }
                }
            };

    @Override
    protected void onViewReady(View rootView) {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.radio_action_container);
        // The listener has to be set first: RadioGroup only notifies on a change, and the
        // setChecked call that follows is what opens the overall rank list.
        tabGroup.setOnCheckedChangeListener(checkedChangeListener);
        ((RadioButton) tabGroup.findViewById(R.id.radio_action_overall_rank)).setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here and unsubscribing in onDestroy ties the subscription to the fragment
        // instance rather than to its view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN_ORDERED delivers on the main thread and queues the event even if it was posted from the
     * main thread, so reloads never run inside the poster's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onHandlerLoginEvent(EventDevice eventDevice) {
        if (eventDevice.action == EventDevice.EventActions.ACTION_EXIT_LOGIN
                || eventDevice.action == EventDevice.EventActions.ACTION_LOGIN_SUCCESS) {
            // Only children that the child manager currently holds are reloaded; other tabs are
            // not touched.
            List<Fragment> rankFragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : rankFragments) {
                if (fragment instanceof LevelChartBaseFragment) {
                    // 重新加载数据
                    ((LevelChartBaseFragment) fragment).loadData();
                }
            }
        }
    }

    /**
     * showId here is a radio button view id, not the 1 to 3 show id. tabGroup is set only in
     * onViewReady, so an earlier call, or an id not found in the group, throws a
     * NullPointerException.
     */
    public void setCurrentShowPage(int showId) {
        ((RadioButton) tabGroup.findViewById(showId)).setChecked(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_society_rank_manager_layout;
    }
}

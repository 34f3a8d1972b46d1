/*
 * Main screen with a bottom RadioGroup of five tabs, each showing one fragment in a shared
 * container. A checked button is mapped by its index to a fragment class name. onSwitchContentFrom
 * then hides the current fragment and adds or shows the chosen one, using the class name as its
 * tag. Other code can switch tabs by calling onSwitchContentFrom directly or by posting an
 * EventDevice, which arrives while this activity is registered between onCreate and onDestroy.
 */
package com.ralrenex.mobile.action;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.trade.TradeTabFragment;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.util.LocaleHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面: 底部标签栏切换各标签页
 */
public class RalrenexActivity extends AppCompatActivity {

    /**
     * The tab buttons in position order (position 1 is home, 5 is society) and the fragment each
     * shows.
     */
    private static final int[] TAB_BUTTONS = {R.id.toolbar_action_home, R.id.toolbar_action_quotes,
            R.id.toolbar_action_ranking, R.id.toolbar_action_trade, R.id.toolbar_action_society};
    /**
     * Same order as TAB_BUTTONS: entry i is the fragment for button i and for tab position i + 1.
     */
    private static final String[] TAB_FRAGMENTS = {
            "com.ralrenex.mobile.action.home.HomeFragment",
            "com.ralrenex.mobile.action.quotes.QuotesManagerFragment",
            "com.ralrenex.mobile.action.follow.RankingFragment",
            "com.ralrenex.mobile.action.trade.TradeTabFragment",
            "com.ralrenex.mobile.action.square.SocietyTabFragment",
    };

    private RadioGroup tabBar;
    private String currentFragment;

    private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A checked id not found in TAB_BUTTONS leaves the content as it is.
            for (int i = 0; i < TAB_BUTTONS.length; i++) {
                if (TAB_BUTTONS[i] == checkedId) {
                    onSwitchContentFrom(TAB_FRAGMENTS[i], i + 1, true);
                    return;
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralrenex_layout);
        tabBar = (RadioGroup) findViewById(R.id.ralrenex_tab_bar);
        tabBar.setOnCheckedChangeListener(tabListener);
        // The listener is set before this check, so checking the home button also puts the home
        // fragment on screen.
        tabBar.check(TAB_BUTTONS[0]);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the tab page fragmentClassName (added once, then hidden and shown again). A switch
     * made outside the bar (fromTabBar false) also marks the bar's button of that position.
     */
    public void onSwitchContentFrom(String fragmentClassName, int position, boolean fromTabBar) {
        if (!fromTabBar) {
            // The listener is detached around check so the switch is not handled a second time as
            // a bar switch. position is 1-based, so position 3 checks TAB_BUTTONS[2].
            tabBar.setOnCheckedChangeListener(null);
            tabBar.check(TAB_BUTTONS[position - 1]);
            tabBar.setOnCheckedChangeListener(tabListener);
        }
        if (fragmentClassName.equals(currentFragment)) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentFragment != null) transaction.hide(manager.findFragmentByTag(currentFragment));
        Fragment target = manager.findFragmentByTag(fragmentClassName);
        // The first visit creates the fragment by class name; later visits show the hidden
        // instance, which keeps its state.
        if (target == null) {
            transaction.add(R.id.ralrenex_views_container, Fragment.instantiate(this, fragmentClassName), fragmentClassName);
        } else {
            transaction.show(target);
            // Showing a hidden fragment does not resume it, so the trade tab is told directly that
            // it is on screen again.
            if (target instanceof TradeTabFragment) ((TradeTabFragment) target).onSwitchResume();
        }
        // Commits even after the activity's state was saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
        currentFragment = fragmentClassName;
    }

    /**
     * MAIN_ORDERED delivers events on the main thread, always queued, so the tab bar is touched
     * only from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onHandlerEventAction(EventDevice event) {
        // data is the id of the tab button to show, e.g. R.id.toolbar_action_ranking
        if (event.action == EventDevice.EventActions.SWITCH_CHIND_PAGE && event.data instanceof Integer) {
            // Checking the button goes through tabListener, which makes the switch.
            tabBar.check((Integer) event.data);
        } else if (event.action == EventDevice.EventActions.ACTION_LOGIN_SUCCESS
                && TAB_FRAGMENTS[3].equals(currentFragment)) {
            // Back from a login the trade tab opened: its positions load without a tab switch.
            ((TradeTabFragment) getSupportFragmentManager().findFragmentByTag(currentFragment)).onSwitchResume();
        }
    }
}

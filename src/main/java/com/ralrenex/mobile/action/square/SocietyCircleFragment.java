/*
 * Holds four circle tabs in a radio group: square, find circle, my circles and my posts. Each
 * checked button maps to a fragment class name and a position from 1 to 4, and both go to
 * Utils.onSwitchContentFrom for the circle_views_container area.
 */
package com.ralrenex.mobile.action.square;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.util.Utils;

public class SocietyCircleFragment extends BaseFragment {

    private final Utils utils = new Utils();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_society_circle_layout;
    }

    @Override
    protected void onViewReady(View root) {

        final RadioGroup container = (RadioGroup) root.findViewById(R.id.radio_action_container);
        container.setOnCheckedChangeListener(checkedListener);

        final RadioButton square = (RadioButton) container.findViewById(R.id.radio_action_square);
        // The square button is checked after the listener is attached, so onCheckedChanged fires
        // and the square tab is shown first.
        square.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            final String fragment;
            final int position;

            switch (checkedId) {
                case R.id.radio_action_square:
                    position = 1;
                    fragment = CircleSquareFragment.class.getName();
                    break;

                case R.id.radio_action_find_circle:
                    position = 2;
                    fragment = FindCircleFragment.class.getName();
                    break;

                case R.id.radio_action_my_circle:
                    position = 3;
                    fragment = MyCircleListFragment.class.getName();
                    break;

                case R.id.radio_action_my_post:
                    position = 4;
                    // The my-posts tab opens MyCircleTabFragment, which has its own tabs for the
                    // user's posts and replies.
                    fragment = MyCircleTabFragment.class.getName();
                    break;

                default:
                    // Any other id returns without calling switchContent.
                    return;
            }

            switchContent(fragment, position);
        }
    };

    private void switchContent(String clazz, int position) {
        utils.onSwitchContentFrom(context, getChildFragmentManager(), R.id.circle_views_container, clazz, null, position);
    }
}

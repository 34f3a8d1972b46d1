/*
 * Hosts two tabs, the user's posts and the user's replies, in a radio group. The checked button
 * picks a list fragment class name and a position, and both go to Utils.onSwitchContentFrom for
 * the ms_views_container area.
 */
package com.ralrenex.mobile.action.square;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.util.Utils;

public class MyCircleTabFragment extends BaseFragment {

    private final Utils utils = new Utils();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_ms_circle_layout;
    }

    @Override
    protected void onViewReady(View root) {

        final RadioGroup container = (RadioGroup) root.findViewById(R.id.radio_circle_container);
        container.setOnCheckedChangeListener(checkedListener);

        final RadioButton post = (RadioButton) container.findViewById(R.id.radio_my_post);
        // The button is checked after the listener is set, so onCheckedChanged fires and the posts
        // tab loads when the view first appears.
        post.setChecked(true);
    }

    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            final String fragment;
            final int position;

            switch (checkedId) {
                case R.id.radio_my_post:
                    position = 1;
                    fragment = MyPostListFragment.class.getName();
                    break;

                case R.id.radio_my_reply:
                    position = 2;
                    fragment = MyReplyListFragment.class.getName();
                    break;

                default:
                    // Unknown ids return early, so fragment and position are always assigned when
                    // switchContent runs.
                    return;
            }

            switchContent(fragment, position);
        }
    };

    private void switchContent(String clazz, int position) {
        utils.onSwitchContentFrom(context, getChildFragmentManager(), R.id.ms_views_container, clazz, null, position);
    }
}

/*
 * Displays one page of a guide pager: the drawable id passed in the arguments becomes the full
 * background, and only the page showing guide4 gets the enter button. Pressing that button clears
 * the first-start flag in the default preferences, opens RalrenexActivity and finishes the host.
 */
package com.ralrenex.mobile.action;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;

import mehdi.sakout.fancybuttons.FancyButton;

public class GuidePageFragment extends BaseFragment {

    /**
     * 立即进入按钮：标记已完成首次启动并打开 RalrenexActivity
     */
    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Written with apply, so the save to disk runs in the background while the next screen
            // is starting.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("com.ralrenex.mobile.FIRSTSTART_1", false)
                    .apply();
            startActivity(new Intent(context, RalrenexActivity.class));
            // Finishing the host activity drops the guide from the back stack, so Back from
            // RalrenexActivity does not return here.
            getActivity().finish();
        }
    };

    @Override
    protected void onViewReady(View view) {
        // The argument is a drawable resource id, not a page index, so the same value also decides
        // the button's visibility below.
        final int guideId = getArguments().getInt("guide.page");
        ((ImageView) view.findViewById(R.id.guide_page_bg)).setImageResource(guideId);

        FancyButton actionButton = (FancyButton) view.findViewById(R.id.action_immediately);
        actionButton.setVisibility(guideId == R.drawable.guide4 ? View.VISIBLE : View.GONE);
        actionButton.setOnClickListener(onNextClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_page_layout;
    }

}

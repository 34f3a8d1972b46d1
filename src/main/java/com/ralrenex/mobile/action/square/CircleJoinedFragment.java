/*
 * Shows the actions for a circle the user belongs to: posting a topic and opening the circle's
 * structure. Both text views share one listener. It unwraps the CircleEntity from the fragment
 * arguments and builds an intent that carries the circle id under KEY_EXTRA_DATA_ID.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.entitys.CircleEntity;

import org.parceler.Parcels;

public class CircleJoinedFragment extends BaseFragment {
    public static CircleJoinedFragment newInstance(Bundle args) {
        CircleJoinedFragment myFragment = new CircleJoinedFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    protected void onViewReady(View view) {
        TextView action4 = (TextView)view.findViewById(R.id.action_circle_post);
        action4.setOnClickListener(clickListener);
        TextView action5 = (TextView)view.findViewById(R.id.action_circle_detail);
        action5.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = getArguments();
            // Arguments must hold the wrapped CircleEntity, so create this fragment through
            // newInstance(args).
            final CircleEntity circle = Parcels.unwrap(bundle.getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
            Intent intent = new Intent();
            // The clicked view's id picks the target screen. Any other id returns without starting
            // an activity.
            switch (view.getId()) {
                case R.id.action_circle_post:
                    intent.setClass(context, CreateTopicActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", circle.id);
                    break;
                case R.id.action_circle_detail:
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", circle.id);
                    // The detail screen depends on the user's role in the circle. STATE_I_JOINED
                    // opens JoinedCircleStructureActivity, and STATE_I_CREATE opens
                    // CircleStructureActivity.
                    switch (circle.state) {
                        case CircleEntity.STATE_I_JOINED:
                            intent.setClass(context, JoinedCircleStructureActivity.class);
                            break;
                        case CircleEntity.STATE_I_CREATE:
                            intent.setClass(context, CircleStructureActivity.class);
                            break;
                    }
                    break;
                default:
                    return;
            }
            // The intent is started only after a case has set its class and the circle id.
            startActivity(intent);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_circle_show_operate_joined;
    }
}

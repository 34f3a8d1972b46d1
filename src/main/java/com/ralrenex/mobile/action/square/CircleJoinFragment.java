/*
 * Shows the join button for a circle the user has not joined yet. A click checks the login state,
 * unwraps the CircleEntity from the fragment arguments, and sends a join request for its id. On
 * success the same entity is marked STATE_I_JOINED and passed to the hosting CircleShowActivity
 * through updateCircleState, which decides what to show next. A failure only shows a toast.
 */
package com.ralrenex.mobile.action.square;

import android.os.Bundle;
import android.view.View;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.UserEntity;

import org.parceler.Parcels;

import mehdi.sakout.fancybuttons.FancyButton;

public class CircleJoinFragment extends BaseFragment {
    /**
     * The args must carry the Parceler-wrapped CircleEntity under KEY_EXTRA_DATA, because the
     * click handler unwraps it with no null check.
     */
    public static CircleJoinFragment newInstance(Bundle args) {
        CircleJoinFragment myFragment = new CircleJoinFragment();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    protected void onViewReady(View view) {
        FancyButton joinButton = (FancyButton)view.findViewById(R.id.action_add_circle);
        joinButton.setOnClickListener(joinClickListener);
    }

    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the user is not logged in, a toast is shown and no request is sent.
            if (UserEntity.checkLoginState() == false) {
                Toasts.showAlertToast(context, R.string.label_not_login);
                return;
            }
            Bundle bundle = getArguments();
            final CircleEntity circle = Parcels.unwrap(bundle.getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
            // The circle id is the only parameter. The progress dialog chained onto the callback
            // shows the joining message while the request runs.
            NetworkService.newInstance(context).onGet("circle/join/in.do")
                .addParams("circleId", circle.id)
                .onPostRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // This changes the unwrapped entity itself. The host is told only when it
                        // is a CircleShowActivity.
                        circle.state = CircleEntity.STATE_I_JOINED;
                        if (getActivity() instanceof CircleShowActivity) {
                            ((CircleShowActivity)getActivity()).updateCircleState(circle);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toasts.showAlertToast(context, R.string.message_join_circle_fail);
                    }
                }.showProgressDialog(context, R.string.message_join_circle));
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_circle_show_operate_notjoined;
    }
}

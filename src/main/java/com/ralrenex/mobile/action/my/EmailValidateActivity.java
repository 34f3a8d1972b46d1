/*
 * Both buttons share clickListener, which builds a request for the pressed button and sends it
 * once after the switch. Get-code posts the email to bind/sendVerify.do. On success it shows a tip
 * and swaps the button for a three-minute countdown; when the countdown ends, countdownEndListener
 * restores the button and hides the tip. Next checks the email and code with main/checkVerifyCode.
 * If they are accepted, it opens SocietyBindMT4Activity with the extras that match
 * KEY_EXTRA_STATE, plus the email and code.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.DialogCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.AnimHelper;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Confirms an email address with a mailed code, then forwards to the MT4 bind screen.
 * KEY_EXTRA_STATE, set by ChooseBrokerActivity, decides what it hands on.
 */
public class EmailValidateActivity extends BaseImmersiveActivity {
    private FormEditText emailInput;
    private TextView getCodeButton;
    private CountdownView countdownView;
    private FormEditText codeInput;
    private TextView tipsText;

    private AnimHelper animHelper;
    /**
     * Each known case sets networkService and dialogCallback. The default branch returns, so
     * neither is used unset and a click from any other view sends nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkService networkService;
            DialogCallback dialogCallback;
            switch (v.getId()) {
                case R.id.action_get_validate_code:
                    // If the email field fails its testValidity check, the method returns before
                    // building any request.
                    if (!emailInput.testValidity()) return;
                    networkService = NetworkService.newInstance(EmailValidateActivity.this).onPost("bind/sendVerify.do")
                            .addParams("mailbox", emailInput.getText());
                    // The callback is wrapped with the get-code progress message before it is sent
                    // after the switch.
                    dialogCallback = new ObjectCallback<String>(String.class) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {
                            String message = response.getException().getMessage();
                            Toasts.showAlertToast(EmailValidateActivity.this, message);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            // On success the get-code button is hidden and the countdown takes its
                            // place, which stops a second request until the timer ends.
                            animHelper.showAnimView(tipsText);
                            getCodeButton.setVisibility(View.GONE);
                            countdownView.setVisibility(View.VISIBLE);
                            // 3 * 60 * 1000 = 180000 ms, so the get-code button comes back after
                            // three minutes.
                            countdownView.start(3 * 60 * 1000);
                        }
                    }.showProgressDialog(EmailValidateActivity.this, R.string.message_progress_getcms);
                    break;
                case R.id.action_next:
                    // Both the email and the code must pass their validators, or nothing is sent.
                    if (!emailInput.testValidity() || !codeInput.testValidity()) return;
                    // A GET that sends the email as username, the entered code as verifyCode, and
                    // type 8.
                    networkService = NetworkService.newInstance(EmailValidateActivity.this).onGet("main/checkVerifyCode")
                            .addParams("username", emailInput.getText())
                            .addParams("verifyCode", codeInput.getText())
                            .addParams("type", 8);
                    dialogCallback = new ObjectCallback<Void>(Void.class) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Void> response) {
                            String message = response.getException().getMessage();
                            Toasts.showAlertToast(EmailValidateActivity.this, message);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Void> response) {
                            Intent newIntent = new Intent();
                            // The state comes from ChooseBrokerActivity and picks which broker
                            // extras are passed on.
                            final String state = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_STATE");
                            // SOCIETY forwards the broker's server list received from
                            // ChooseBrokerActivity, while FOLLOW forwards only the broker id; both
                            // states target the same bind screen.
                            if (TextUtils.equals(state, "SOCIETY")) {
                                newIntent.setClass(EmailValidateActivity.this, SocietyBindMT4Activity.class);
                                newIntent.putParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", getIntent().getParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
                            }
                            if (TextUtils.equals(state, "FOLLOW")) {
                                newIntent.setClass(EmailValidateActivity.this, SocietyBindMT4Activity.class);
                                newIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"));
                            }
                            // The validated email and code are passed to the bind screen in every
                            // state, after the state-specific extras.
                            newIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_CONTENT", emailInput.getText().toString());
                            newIntent.putExtra("email.validate.code", codeInput.getText().toString());
                            startActivity(newIntent);
                        }
                    }.showProgressDialog(EmailValidateActivity.this, R.string.message_progress_check_code);
                    break;
                default:
                    return;
            }
            // Single send point for both cases, reached only after a case has set the service and
            // its callback.
            networkService.onGetRequest(dialogCallback);
        }
    };
    /**
     * Reverses the get-code success branch, so the user can request another code once the
     * countdown finishes.
     */
    private CountdownView.OnCountdownEndListener countdownEndListener = new CountdownView.OnCountdownEndListener() {
        @Override
        public void onEnd(CountdownView cv) {
            animHelper.hideAnimView(tipsText, false);
            getCodeButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_email_validate_layout);
        ActivityStack.addActivity(this);
        // Used by the get-code success callback and the countdown end to show and hide the tip.
        animHelper = new AnimHelper(this);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_email_validate;
    }

    @Override
    protected void setupViews() {
        emailInput = (FormEditText) findViewById(R.id.edit_used_email);
        getCodeButton = (TextView) findViewById(R.id.action_get_validate_code);
        getCodeButton.setOnClickListener(clickListener);
        countdownView = (CountdownView) findViewById(R.id.action_get_countdown);
        countdownView.setOnCountdownEndListener(countdownEndListener);
        codeInput = (FormEditText) findViewById(R.id.edit_validate_code);
        tipsText = (TextView) findViewById(R.id.text_show_tips);
        ((FancyButton) findViewById(R.id.action_next)).setOnClickListener(clickListener);
    }

}

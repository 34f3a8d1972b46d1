/*
 * Runs the code-entry step for the mobile number passed in the intent. A once-per-second countdown
 * drives the resend label, tapping that label requests a new code, and completing the code input
 * sends it to be checked. countdownTask runs on the Timer thread and posts the remaining seconds
 * through MessageHandler, so the label changes on the main thread. countdownSeconds is shared by
 * both threads and guarded by the activity's lock. The KEY_EXTRA_TYPE extra, defaulting to 1,
 * picks the page title and which password screen a successful check opens.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.view.InputCodeLayout;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入验证码
 */

public class ValidateCodeActivity extends BaseImmersiveActivity {

    private TextView mobileNumberText;
    /**
     * Scheduled once in onCreate and cancelled in onDestroy; a cancelled Timer takes no new tasks,
     * so a resend restarts the countdown by resetting countdownSeconds, not by rescheduling.
     */
    private Timer countdownTimer = new Timer();
    private InputCodeLayout codeInput;
    private TextView descText;

    private InputCodeLayout.InputCompleteListener inputCompleteListener = new InputCodeLayout.InputCompleteListener() {
        @Override
        public void onInputCompleteListener(String content) {
            // Called with the full entered code; each completion sends one check request.
            checkVerifyCode(content);//验证验证码是否正确
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.text_mobile_number://手机号码
                    // Tapping the number closes this screen.
                    finish();
                    break;
                case R.id.text_vcode_desc://验证码描述
                    // The description label doubles as the resend control; its text shows the
                    // countdown or the reget label.
                    sendVerifyCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Remaining seconds, decremented on the Timer thread and reset to 60 on the main thread,
     * always under the activity's lock.
     */
    private int countdownSeconds = 60;

    /**
     * Created while the activity is constructed on the main thread, so the handler uses the main
     * looper and handleMessage runs on the UI thread.
     */
    private final MessageHandler handler = new MessageHandler(this);

    private static class MessageHandler extends Handler {

        /**
         * The handler reaches the activity only through this SoftReference.
         */
        private SoftReference<ValidateCodeActivity> activity;

        MessageHandler(ValidateCodeActivity activity) {
            this.activity = new SoftReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the seconds value posted by countdownTask.
            activity.get().updateCountdownText(msg.what);
        }
    }

    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // The lock keeps a resend's reset on the main thread from being lost or read stale.
            synchronized (ValidateCodeActivity.this) {
                countdownSeconds--;
                // The first run, right after onCreate, turns 60 into 59 and posts 59; after 0 the
                // count keeps going negative, and updateCountdownText ignores those values.
                handler.sendEmptyMessage(countdownSeconds);
            }
        }
    };

    private void sendVerifyCode(){
        CharSequence mobile = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        int type = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE",1);
        // Requests a code for the number and type from the intent, showing a progress dialog while
        // the request runs.
        NetworkService.newInstance(this).onGet("main/cms.do")
                .addParams("username",mobile)
                .addParams("type",type)
                .onGetRequest(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onError(Response<Void> response) {
                        // The exception's message is shown as an alert toast.
                        String message = response.getException().getMessage();
                        Toasts.showAlertToast(ValidateCodeActivity.this,message);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        synchronized (ValidateCodeActivity.this) {
                            // Restarts the countdown, so the next tick posts 59.
                            countdownSeconds = 60;
                        }
                        // Empties the input so the new code is typed from the start.
                        codeInput.clear();
                    }
                }.showProgressDialog(this,R.string.message_progress_getcms));
    }

    private void updateCountdownText(int seconds){
        // Negative values keep arriving every second once the countdown has ended; returning early
        // leaves the reget label in place.
        if (seconds < 0) return;

        if (seconds == 0){
            descText.setText(R.string.label_reget);
        } else {
            // format_validate_alert receives the remaining seconds as its argument.
            descText.setText(getResources().getString(R.string.format_validate_alert,seconds));
        }
    }

    private void checkVerifyCode(final String verifyCode){
        final int type = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE",1);
        CharSequence mobile = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // Sends the entered code with the number and type for checking.
        NetworkService.newInstance(this).onGet("main/checkVerifyCode")
                .addParams("username",mobile)
                .addParams("verifyCode",verifyCode)
                .addParams("type",type)
                .onGetRequest(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onError(Response<Void> response) {
                        String message = response.getException().getMessage();
                        Toasts.showAlertToast(ValidateCodeActivity.this,message);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        Class cls;
                        Intent intent = new Intent();
                        // Passes the checked code and the displayed number on to the next screen.
                        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_CONTENT",verifyCode);
                        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA",mobileNumberText.getText());
                        // Type 1 opens CreatePasswordActivity; any other value opens
                        // NewPasswordActivity.
                        if (type == 1){
                            cls = CreatePasswordActivity.class;
                        } else {
                            cls = NewPasswordActivity.class;
                        }
                        intent.setClass(ValidateCodeActivity.this,cls);
                        startActivity(intent);
                        // Finishing here means Back from the next screen does not return to code
                        // entry.
                        finish();
                    }
                }.showProgressDialog(this,R.string.message_progress_check_code));
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_validate_code_layout);
        // Registered in ActivityStack here and removed again in onDestroy.
        ActivityStack.addActivity(this);
        setToolbarTitle("");
        // The first tick runs at once, then one runs every 1000 ms at a fixed rate.
        countdownTimer.scheduleAtFixedRate(countdownTask,0,1000);
        CharSequence mobile = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // mobileNumberText is assigned in setupViews, so that has to have run inside
        // super.onCreate before this line.
        mobileNumberText.setText(mobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks; this Timer cannot be used again afterwards.
        countdownTimer.cancel();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        int type = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE",1);
        ((TextView)findViewById(R.id.text_page_name)).setText(type == 1 ? R.string.label_validate_code : R.string.actionbar_title_forget_password);
        mobileNumberText = (TextView) findViewById(R.id.text_mobile_number);
        mobileNumberText.setOnClickListener(clickListener);
        codeInput = (InputCodeLayout) findViewById(R.id.text_code_input);
        codeInput.setOnInputCompleteListener(inputCompleteListener);
        descText = (TextView) findViewById(R.id.text_vcode_desc);
        descText.setOnClickListener(clickListener);
    }
}

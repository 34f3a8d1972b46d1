/*
 * Takes a mobile number, validates it, and asks main/cms.do to send a code of getCodeType(). On
 * success it opens ValidateCodeActivity with the number and the type. ForgetPasswordActivity
 * reuses this flow by overriding the type with 2 and changing the title.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.Utils;

/**
 * First registration step: the server sends a code to the mobile number (main/cms.do, type 1),
 * then ValidateCodeActivity checks it. The screen stays in ActivityStack, since
 * CreatePasswordActivity closes it by class.
 */
public class RegisterActivity extends BaseImmersiveActivity {
    private FormEditText mobileInput;

    /**
     * Only the next button is given this listener; the id check ignores any other view.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_next) {
                // An invalid number shows the field's own error and no request is made.
                if (!mobileInput.testValidity()) return;
                Utils.hideInputView(RegisterActivity.this);
                sendVerifyCode(mobileInput.getText().toString().trim());
            }
        }
    };

    /**
     * The type of code that main/cms.do sends and ValidateCodeActivity checks: 1 registers.
     */
    protected int getCodeType() {
        return 1;
    }

    /**
     * The mobile is final because the success callback puts it into the intent.
     */
    private void sendVerifyCode(final String mobile) {
        NetworkService.newInstance(this).onGet("main/cms.do")
                .addParams("username", mobile)
                .addParams("type", getCodeType())
                .onGetRequest(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onError(Response<Void> response) {
                        // The server's error is shown and the screen stays open for another try.
                        Toasts.showAlertToast(RegisterActivity.this, response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        // The code is on its way: ValidateCodeActivity starts its countdown at once.
                        Intent intent = new Intent(RegisterActivity.this, ValidateCodeActivity.class);
                        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", mobile);
                        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TYPE", getCodeType());
                        startActivity(intent);
                    }
                }.showProgressDialog(this, R.string.message_progress_getcms));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_register_layout);
        // The screen is added so a later step can find and close it by class, and onDestroy
        // removes it so no destroyed screen stays listed.
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_register;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        mobileInput = (FormEditText) findViewById(R.id.input_text_mobile);
        findViewById(R.id.action_next).setOnClickListener(nextListener);
    }
}

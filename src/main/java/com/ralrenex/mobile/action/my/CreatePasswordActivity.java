/*
 * This is the last step of registration: the user types a password twice, and the account is
 * registered with the mobile number and verify code from the Intent. The submit button stays
 * disabled until inputWatcher, run on each change to either field, finds that both fields pass
 * FormatUtils.checkInputCharCount with 6. Submitting checks that the two entries match and posts
 * main/register.do. On success it stores the returned user, marks the login, announces it on
 * EventBus, and closes this screen along with the register and login screens. Two checkboxes
 * switch each field between hidden and visible text.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;

import org.greenrobot.eventbus.EventBus;

import mehdi.sakout.fancybuttons.FancyButton;

public class CreatePasswordActivity extends BaseImmersiveActivity {
    private FormEditText passwordInput;
    private FormEditText confirmPasswordInput;

    private FancyButton submitButton;
    /**
     * Holds both fields, built in setupViews, so the watcher can check them together in one call.
     */
    private EditText[] passwordInputs;

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks both the button id and isEnabled, so a click that arrives while the fields
            // are still invalid sends nothing.
            if (v.getId() == R.id.action_determine) {
                final Editable password = passwordInput.getText();
                final Editable confirmation = confirmPasswordInput.getText();
                if (!submitButton.isEnabled()) return;
                // TextUtils.equals compares the characters of the two Editables; for example
                // "abc123" against "abc124" fails and shows the mismatch toast without sending any
                // request.
                if (TextUtils.equals(password, confirmation)) {
                    // The mobile number and verify code come from the previous screen's Intent,
                    // and the mobile is sent both as username and as nickName.
                    final CharSequence mobile = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
                    final String verifyCode = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_CONTENT");
                    NetworkService.newInstance(CreatePasswordActivity.this).onPost("main/register.do")
                            .addParams("username", mobile).addParams("ertifyCode", verifyCode)
                            .addParams("nickName", mobile).addParams("password", password)
                            .onGetRequest(new ObjectCallback<UserEntity>(UserEntity.class) {
                                @Override
                                public void onError(com.lzy.okgo.model.Response<UserEntity> response) {
                                    String message = response.getException().getMessage();
                                    Toasts.showAlertToast(CreatePasswordActivity.this, message);
                                }

                                @Override
                                public void onSuccess(com.lzy.okgo.model.Response<UserEntity> response) {
                                    Toasts.showAlertToast(CreatePasswordActivity.this, R.string.message_register_success);
                                    UserEntity userInfo = response.body();
                                    // The user data, current MT4 account and login flag are all
                                    // set before ACTION_LOGIN_SUCCESS is posted.
                                    UserEntity.onSaveUserData(userInfo);
                                    UserEntity.setCurrentMt4(userInfo.account);
                                    UserEntity.setLoginState(true);
                                    EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_LOGIN_SUCCESS));
                                    Utils.hideInputView(CreatePasswordActivity.this);
                                    // Finishes this screen, then removes RegisterActivity and
                                    // LoginActivity through ActivityStack, so no earlier sign-up
                                    // screen is left open behind it.
                                    finish();
                                    ActivityStack.finishSingleActivityByClass(RegisterActivity.class);
                                    ActivityStack.finishSingleActivityByClass(LoginActivity.class);
                                }
                            }.showProgressDialog(CreatePasswordActivity.this, R.string.message_progress_register));
                } else {
                    Toasts.showAlertToast(CreatePasswordActivity.this, R.string.label_password_noteq);
                }
            }
        }
    };

    /**
     * Maps each checkbox to its own field; any other id returns and leaves both fields unchanged.
     */
    private CompoundButton.OnCheckedChangeListener visibilityToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EditText editText;
            switch (buttonView.getId()) {
                case R.id.action_password_show_toggle:
                    editText = passwordInput;
                    break;
                case R.id.action_password_show_toggle_c:
                    editText = confirmPasswordInput;
                    break;
                default:
                    return;
            }
            setPasswordVisible(editText, isChecked);
        }
    };

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence c, int start, int before, int count) {
            // Checked again on every keystroke in either field, so deleting a character can
            // disable the button again.
            submitButton.setEnabled(FormatUtils.checkInputCharCount(6, passwordInputs));
        }
    };

    /**
     * TYPE_CLASS_TEXT is combined with the visible or hidden password variation. setSelection then
     * puts the cursor back at the end of the text after the input type changes.
     */
    private void setPasswordVisible(EditText editText, boolean visible) {
        editText.setInputType(visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        editText.setSelection(editText.getText().length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_create_password_layout);
        // Added to ActivityStack here and removed in onDestroy, so the stack holds it only while
        // it is alive.
        ActivityStack.addActivity(this);
        setToolbarTitle("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        passwordInput = (FormEditText) findViewById(R.id.input_text_password);
        passwordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput = (FormEditText) findViewById(R.id.input_text_con_password);
        confirmPasswordInput.addTextChangedListener(inputWatcher);
        passwordInputs = new EditText[]{passwordInput, confirmPasswordInput};
        ((CheckBox) findViewById(R.id.action_password_show_toggle)).setOnCheckedChangeListener(visibilityToggleListener);
        ((CheckBox) findViewById(R.id.action_password_show_toggle_c)).setOnCheckedChangeListener(visibilityToggleListener);
        submitButton = (FancyButton) findViewById(R.id.action_determine);
        // Starts disabled because both fields are empty until the watcher first runs.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitListener);
    }
}

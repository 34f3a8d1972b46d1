/*
 * Final step of a forgotten-password flow: sets a new password for an account whose user name
 * arrives as an intent extra and is shown on screen. Two password inputs share a watcher that
 * enables the confirm button, and each has a checkbox that toggles between masked and visible
 * text. Confirming validates both fields, checks that they match and posts the user name with the
 * new password. On success this screen, ValidateCodeActivity and ForgetPasswordActivity are closed
 * through ActivityStack. This activity registers itself there in onCreate and removes itself in
 * onDestroy.
 */
package com.ralrenex.mobile.action.my;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.FormatUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class NewPasswordActivity extends BaseImmersiveActivity {
    private FormEditText passwordEdit;
    private FormEditText confirmPasswordEdit;
    private TextView mobileNumberText;
    private FancyButton determineButton;

    /**
     * Password and confirmation inputs, grouped for the shared char-count check.
     */
    private EditText[] inputFields;

    private View.OnClickListener determineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the confirm button's id is handled; clicks from any other view are ignored.
            switch (v.getId()) {
                case R.id.action_determine:
                    if (!determineButton.isEnabled())
                        return;
                    // Short-circuits: when the first field fails validation, the confirmation
                    // field is not tested.
                    if (!passwordEdit.testValidity() || !confirmPasswordEdit.testValidity())
                        return;
                    // Compares content, so two separately typed identical passwords match; any
                    // difference stops here with a toast and no request.
                    if (!TextUtils.equals(passwordEdit.getText(), confirmPasswordEdit.getText())) {
                        Toasts.showAlertToast(NewPasswordActivity.this, R.string.label_password_noteq);
                        return;
                    }
                    // This is the same extra that onCreate shows in mobileNumberText, so the
                    // request targets the account displayed on screen.
                    CharSequence username = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
                    NetworkService.newInstance(NewPasswordActivity.this).onPost("main/reGetPsw.do")
                            .addParams("userName", username)
                            .addParams("passWord", passwordEdit.getText())
                            .onGetRequest(new ObjectCallback<String>(String.class) {
                                @Override
                                public void onError(Response<String> response) {
                                    // The exception's message is shown as it is, with no fallback
                                    // text.
                                    Toasts.showAlertToast(NewPasswordActivity.this, response.getException().getMessage());
                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    Toasts.showSuccessToast(NewPasswordActivity.this, R.string.label_new_password_successful);
                                    // finish() only schedules the close, so the calls after it
                                    // still run; the two earlier screens of the flow are then
                                    // closed by class through ActivityStack.
                                    finish();
                                    ActivityStack.finishSingleActivityByClass(ValidateCodeActivity.class);
                                    ActivityStack.finishSingleActivityByClass(ForgetPasswordActivity.class);
                                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Hides the keyboard using the password field's window token.
                                    inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                                }
                            }.showProgressDialog(NewPasswordActivity.this, R.string.message_progress_update_password));
                    break;
            }
        }
    };

    /**
     * Switches the field between masked and visible password input, then places the cursor after
     * the last character, e.g. index 8 for an 8-character password, so typing continues at the
     * end.
     */
    private void setPasswordVisible(EditText editText, boolean visible) {
        editText.setInputType(visible ? (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT)
                : (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
        editText.setSelection(editText.getText().length());
    }

    private CompoundButton.OnCheckedChangeListener showPasswordToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The default branch returns for unknown ids, so editTarget is never null when
            // setPasswordVisible runs.
            EditText editTarget = null;
            switch (buttonView.getId()) {
                case R.id.action_password_show_toggle:
                    editTarget = passwordEdit;
                    break;
                case R.id.action_password_show_toggle_c:
                    editTarget = confirmPasswordEdit;
                    break;
                default:
                    return;
            }
            setPasswordVisible(editTarget, isChecked);
        }
    };

    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Recomputed from both inputs on any change to either one.
            determineButton.setEnabled(FormatUtils.checkInputCharCount(6, inputFields));
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_new_password;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_new_password_layout);
        ActivityStack.addActivity(this);
        // Shows an empty toolbar title; the account instead appears in mobileNumberText.
        setToolbarTitle("");

        CharSequence username = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // Relies on setupViews having bound mobileNumberText during the base onCreate.
        mobileNumberText.setText(username);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal keeps ActivityStack from holding this screen after it is destroyed.
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        passwordEdit = (FormEditText) findViewById(R.id.input_text_password);
        passwordEdit.addTextChangedListener(passwordWatcher);
        confirmPasswordEdit = (FormEditText) findViewById(R.id.input_text_con_password);
        confirmPasswordEdit.addTextChangedListener(passwordWatcher);
        inputFields = new EditText[] { passwordEdit, confirmPasswordEdit };

        mobileNumberText = (TextView) findViewById(R.id.text_mobile_number);

        ((CheckBox) findViewById(R.id.action_password_show_toggle)).setOnCheckedChangeListener(showPasswordToggleListener);
        ((CheckBox) findViewById(R.id.action_password_show_toggle_c)).setOnCheckedChangeListener(showPasswordToggleListener);

        determineButton = (FancyButton) findViewById(R.id.action_determine);
        determineButton.setOnClickListener(determineClickListener);
        // Stays disabled until the watcher sees input that passes the char-count check.
        determineButton.setEnabled(false);
    }
}

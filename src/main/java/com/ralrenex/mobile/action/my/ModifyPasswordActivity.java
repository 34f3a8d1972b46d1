/*
 * Changes the signed-in user's password using three inputs: current, new and confirmation. Each
 * keystroke in any field re-evaluates whether the confirm button is enabled. A click then runs
 * field validation and an equality check before posting both passwords to the account update
 * endpoint. A successful response hides the keyboard, shows a success toast and closes the screen;
 * a failure shows the server's message or a fallback text. Views are bound in setupViews, which
 * attaches the shared watcher and click listener that already exist as field initializers.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.util.FormatUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class ModifyPasswordActivity extends BaseImmersiveActivity {
    private FormEditText oldPasswordInput;
    private FormEditText newPasswordInput;
    private FormEditText confirmPasswordInput;
    private FancyButton affirmButton;

    /**
     * Holds the old, new and confirmation inputs together so the watcher can check all three in
     * one FormatUtils.checkInputCharCount call.
     */
    private EditText[] inputFields;

    private View.OnClickListener affirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns early when the button is disabled, which is the state the last char-count
            // check over the three inputs left it in.
            if (!affirmButton.isEnabled())
                return;
            // The || chain stops at the first field whose testValidity fails, so later fields are
            // not validated on that click.
            if (!oldPasswordInput.testValidity() ||
                    !newPasswordInput.testValidity() ||
                    !confirmPasswordInput.testValidity())
                return;
            // TextUtils.equals compares the two Editables by their characters, so identical typed
            // passwords match even though they are distinct objects; a mismatch shows a toast and
            // sends nothing.
            if (!TextUtils.equals(newPasswordInput.getText(), confirmPasswordInput.getText())) {
                Toasts.showAlertToast(ModifyPasswordActivity.this, R.string.label_password_noteq);
                return;
            }
            NetworkService.newInstance(ModifyPasswordActivity.this).onPost("account/updatePsw.do")
                    .addParams("newPassword", newPasswordInput.getText())
                    .addParams("oldPassword", oldPasswordInput.getText())
                    .onGetRequest(new ObjectCallback<String>(String.class) {
                        @Override
                        public void onError(Response<String> response) {
                            // Falls back to the old-password error text when the exception carries
                            // a null or empty message.
                            String msg = response.getException().getMessage();
                            if (TextUtils.isEmpty(msg)) {
                                msg = getResources().getString(R.string.message_old_password_err);
                            }
                            Toasts.showAlertToast(ModifyPasswordActivity.this, msg);
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            // The keyboard is hidden first, while this activity's window is still
                            // in place, and only then is the screen closed.
                            Utils.hideInputView(ModifyPasswordActivity.this);
                            Toasts.showSuccessToast(ModifyPasswordActivity.this, R.string.label_modify_successful);
                            finish();
                        }
                    }.showProgressDialog(ModifyPasswordActivity.this, R.string.message_progress_update_password));
        }
    };
    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Recomputed on every change to any of the three fields, so the button reflects the
            // current text of all of them, not just the one edited.
            affirmButton.setEnabled(FormatUtils.checkInputCharCount(6, inputFields));
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_modify_password;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_password_layout);
    }

    @Override
    protected void setupViews() {
        oldPasswordInput = (FormEditText) findViewById(R.id.edit_current_password);
        oldPasswordInput.addTextChangedListener(passwordWatcher);
        newPasswordInput = (FormEditText) findViewById(R.id.edit_new_password);
        newPasswordInput.addTextChangedListener(passwordWatcher);
        confirmPasswordInput = (FormEditText) findViewById(R.id.edit_confirm_password);
        confirmPasswordInput.addTextChangedListener(passwordWatcher);
        inputFields = new EditText[] {
                oldPasswordInput, newPasswordInput, confirmPasswordInput
        };
        affirmButton = (FancyButton) findViewById(R.id.action_affirm);
        affirmButton.setOnClickListener(affirmClickListener);
        // Starts disabled; only the watcher can turn it on after input changes.
        affirmButton.setEnabled(false);
    }
}

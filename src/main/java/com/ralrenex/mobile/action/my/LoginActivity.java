/*
 * Drives the login form. Text watchers enable the login button, and clicks lead to login,
 * registration or password reset. login() posts the credentials and ends in one of three ways.
 * Success saves the user and posts ACTION_LOGIN_SUCCESS before finishing, and an ordinary error
 * shows a toast. A VERIFY_LOGIN error opens the code dialog, whose code returns as an
 * ACTION_CARRYON_LOGIN event that calls login() again with it. Registration with EventBus and
 * ActivityStack lasts from onCreate to onDestroy.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.andreabaccega.widget.FormEditText;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.VerificationCodeDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Logs in with mobile and password. When the server asks for an SMS check, the code typed into
 * VerificationCodeDialog comes back through onCarryLoginEvent and completes the login. The screen
 * stays in ActivityStack while open, so ReloginReceiver does not open it twice and the register
 * flow can close it.
 */
public class LoginActivity extends BaseImmersiveActivity {
    private FormEditText mobileInput;
    private FormEditText passwordInput;

    private FancyButton loginButton;
    /**
     * setupViews assigns this array right after attaching the watchers, and inputWatcher reads it
     * on every change.
     */
    private EditText[] loginInputs;

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_login) {
                // The button is enabled only while both fields hold 6 characters or more.
                if (!loginButton.isEnabled()) return;
                // The keyboard is hidden before the progress dialog appears.
                Utils.hideInputView(LoginActivity.this);
                // The first attempt sends no SMS code.
                login(null);
            } else if (v.getId() == R.id.action_register) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            } else if (v.getId() == R.id.action_forget_password) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener visibilityToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When checked, the type is text with visible-password, so characters show; when
            // unchecked, it is text with password, so they are masked.
            passwordInput.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            // Changing the input type moves the cursor, so it is put back at the end of the text.
            passwordInput.setSelection(passwordInput.getText().length());
        }
    };

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // For example, with an 11-digit mobile, typing the sixth password character enables
            // the button, and deleting back to five disables it again.
            loginButton.setEnabled(FormatUtils.checkInputCharCount(6, loginInputs));
        }
    };

    /**
     * Sends mobile and password, with the SMS code when the server asked for one (else null).
     */
    private void login(String verifyCode) {
        // The mobile is trimmed and final because the error callback captures it and passes it to
        // the dialog.
        final String mobile = mobileInput.getText().toString().trim();
        NetworkService service = NetworkService.newInstance(this).onPost("main/login.do")
                .addParams("username", mobile).addParams("password", passwordInput.getText());
        // The code parameter is added only on the retry that the dialog triggers.
        if (verifyCode != null) service.addParams("verifyCode", verifyCode);
        service.onGetRequest(new ObjectCallback<UserEntity>(UserEntity.class) {
            @Override
            public void onError(Response<UserEntity> response) {
                Throwable exception = response.getException();
                // The server asks for an SMS check: the code typed into the dialog comes back
                // through onCarryLoginEvent.
                if (exception instanceof NetworkResponseException && ((NetworkResponseException) exception)
                        .getState() == NetworkResponseException.ErrorState.VERIFY_LOGIN) {
                    Bundle bundle = new Bundle();
                    // The mobile travels under the same extra key that RegisterActivity uses when
                    // it opens ValidateCodeActivity.
                    bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", mobile);
                    VerificationCodeDialog.getInstance(bundle).show(LoginActivity.this);
                    return;
                }
                // Any other error, including one that is not a NetworkResponseException, shows its
                // message and leaves the form as it was.
                Toasts.showAlertToast(LoginActivity.this, exception.getMessage());
            }

            @Override
            public void onSuccess(Response<UserEntity> response) {
                onLoginSuccess(response.body());
            }
        }.showProgressDialog(this, R.string.message_progress_login));
    }

    /**
     * As after registering: the user, its MT4 account and the login state are saved before the
     * login event is posted, so subscribers read the new state.
     */
    private void onLoginSuccess(UserEntity userInfo) {
        UserEntity.onSaveUserData(userInfo);
        UserEntity.setCurrentMt4(userInfo.account);
        UserEntity.setLoginState(true);
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_LOGIN_SUCCESS));
        finish();
    }

    /**
     * The SMS code typed into VerificationCodeDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onCarryLoginEvent(EventDevice<String> eventDevice) {
        // Events with other actions on this type are ignored. MAIN_ORDERED delivery puts login on
        // the main thread, where it can show the progress dialog.
        if (eventDevice.action == EventDevice.EventActions.ACTION_CARRYON_LOGIN) {
            login(eventDevice.data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_login_layout);
        // The screen is added here and removed in onDestroy, so it is listed only while it exists.
        ActivityStack.addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy stops a destroyed screen from receiving a code event and
        // logging in.
        EventBus.getDefault().unregister(this);
        ActivityStack.removeActivity(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_login;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        mobileInput = (FormEditText) findViewById(R.id.input_text_mobile);
        mobileInput.addTextChangedListener(inputWatcher);
        passwordInput = (FormEditText) findViewById(R.id.input_text_password);
        passwordInput.addTextChangedListener(inputWatcher);
        loginInputs = new EditText[]{mobileInput, passwordInput};
        ((CheckBox) findViewById(R.id.action_password_show_toggle)).setOnCheckedChangeListener(visibilityToggleListener);
        loginButton = (FancyButton) findViewById(R.id.action_login);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(loginListener);
        findViewById(R.id.action_register).setOnClickListener(loginListener);
        findViewById(R.id.action_forget_password).setOnClickListener(loginListener);
    }
}

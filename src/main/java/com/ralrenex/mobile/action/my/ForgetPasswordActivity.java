package com.ralrenex.mobile.action.my;

import com.ralrenex.mobile.R;

/**
 * First step of a password reset: as registering, with code type 2, so that ValidateCodeActivity
 * leads on to NewPasswordActivity, which closes this screen by class.
 */
public class ForgetPasswordActivity extends RegisterActivity {

    @Override
    protected int getCodeType() {
        return 2;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_forget_password;
    }
}

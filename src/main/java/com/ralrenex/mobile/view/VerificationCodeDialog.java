/*
 * Dialog that asks for an SMS code for the phone number given in its arguments and posts the
 * entered code on EventBus to continue login. onViewCreated masks the number in the description
 * and wires the request, login and close buttons plus a countdown. requestValidateCode posts the
 * number to the server; on success the request button is swapped for a 60-second countdown, and
 * its end listener swaps them back. The three view fields are set in onViewCreated and are used
 * later by click and network callbacks.
 */
package com.ralrenex.mobile.view;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;

import org.greenrobot.eventbus.EventBus;

import mehdi.sakout.fancybuttons.FancyButton;

public class VerificationCodeDialog extends BaseDialogFragment {

    /**
     * Read only when login is tapped.
     */
    private EditText codeInput;
    /**
     * Its visibility is swapped with countdownView, so only one of the two shows at a time.
     */
    private TextView getCodeButton;
    private CountdownView countdownView;

    public static VerificationCodeDialog getInstance(Bundle data) {
        VerificationCodeDialog dialog = new VerificationCodeDialog();
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public String getDialogName() {
        return VerificationCodeDialog.class.getSimpleName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_verific_login_layout;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Dialog dialog = getDialog();
        // Width is 70% of the screen, sized once the dialog window exists.
        dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置基本信息
        TextView text_vcode_desc = (TextView) view.findViewById(R.id.text_vcode_desc);
        String phone = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // Masks the middle four digits of an 11-digit run, so 12345678901 shows as 123****8901;
        // text without such a run is left as is.
        phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        text_vcode_desc.setText(getResources().getString(R.string.format_vcode_desc, phone));

        codeInput = (EditText) view.findViewById(R.id.edit_vcode_input);

        // 初始化按钮
        getCodeButton = (TextView) view.findViewById(R.id.action_get_validate_code);
        getCodeButton.setOnClickListener(clickListener);

        countdownView = (CountdownView) view.findViewById(R.id.action_get_countdown);
        countdownView.setOnCountdownEndListener(countdownEndListener);

        // 登录
        FancyButton confirm = (FancyButton) view.findViewById(R.id.action_carry_login);
        confirm.setOnClickListener(clickListener);

        // 关闭对话框
        ImageView close = (ImageView) view.findViewById(R.id.action_window_close);
        close.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_get_validate_code:                 // 申请验证码(60秒倒计时)
                    requestValidateCode();
                    break;
                case R.id.action_carry_login:                       // 登录
                    CharSequence code = codeInput.getText();
                    // The code must be exactly six characters; anything else shows an error toast
                    // and keeps the dialog open.
                    if (TextUtils.isEmpty(code) || code.length() != 6) {
                        Toasts.showAlertToast(getActivity(), R.string.label_validate_code_error);
                        return;
                    }

                    // No break follows, so after posting the code the flow falls into the close
                    // case and the dialog dismisses.
                    EventBus.getDefault().post(new EventDevice<String>(EventDevice.EventActions.ACTION_CARRYON_LOGIN, code.toString()));
                case R.id.action_window_close:                          // 关闭对话框
                    dismiss();
                    break;
            }
        }
    };

    private CountdownView.OnCountdownEndListener countdownEndListener = new CountdownView.OnCountdownEndListener() {
        @Override
        public void onEnd(CountdownView cv) {
            // Restores the request button when the 60-second countdown runs out, so another code
            // can be requested.
            getCodeButton.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.GONE);
        }
    };

    /**
     * 发起短信验证码请求
     */
    private void requestValidateCode() {
        String phone = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA");

        // The phone number from the arguments is sent as username with type 16, and a progress
        // dialog shows while the request runs.
        NetworkService.newInstance(getContext())
                // 请求地址
                .onPost("main/cms.do")
                .addParams("username", phone)
                .addParams("type", 16)
                // 发送请求
                .onGetRequest(new ObjectCallback<Void>(Void.class) {
                    @Override
                    public void onError(Response<Void> response) {
                        // The exception message goes straight into the alert toast, and the button
                        // stays visible so the user can retry.
                        String errorMsg = response.getException().getMessage();
                        Toasts.showAlertToast(getActivity(), errorMsg);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        getCodeButton.setVisibility(View.GONE);
                        countdownView.setVisibility(View.VISIBLE);
                        // 60000 ms is the 60-second wait before another code can be requested.
                        countdownView.start(60000);
                    }
                }.showProgressDialog(getActivity(), R.string.message_progress_getcms));
    }
}

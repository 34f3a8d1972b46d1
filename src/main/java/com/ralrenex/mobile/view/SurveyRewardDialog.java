/*
 * Non-cancelable dialog that announces a survey reward amount and, on confirmation, closes both
 * itself and its host activity. getInstance stores the arguments, and onViewCreated inserts the
 * amount from them into a template with styled digits. onStart sets the width to 70% of the
 * screen. Only the two buttons close it, because isCancelable returns false.
 */
package com.ralrenex.mobile.view;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.util.FormatUtils;

public class SurveyRewardDialog extends BaseDialogFragment {

    public static SurveyRewardDialog getInstance(Bundle data) {
        SurveyRewardDialog dialog = new SurveyRewardDialog();
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public String getDialogName() {
        return SurveyRewardDialog.class.getSimpleName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_survey_reward_layout;
    }

    @Override
    public boolean isCancelable() {
        // Back presses and outside taps do not close it, so the user must use one of the two
        // buttons.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Dialog dialog = getDialog();
        // Set after super.onStart, when the dialog window exists; a 1080 px screen gives a 756
        // px-wide dialog.
        dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView action_dialog_close = (ImageView) view.findViewById(R.id.action_dialog_close);
        action_dialog_close.setOnClickListener(clickListener);

        TextView text_reward_amount = (TextView) view.findViewById(R.id.text_reward_amount);
        Bundle data   = getArguments();
        // The data extra holds the amount as text and is shown unchanged inside the template.
        String amount = data.getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
        String content = getResources().getString(R.string.format_label_obtain_reward, amount);
        // Digits in the reward text are styled at 18sp; this overload takes no colour, unlike the
        // signal dialog.
        text_reward_amount.setText(FormatUtils.setDigitalContentStyle(content, getResources().getDimensionPixelSize(R.dimen.sp_18)));

        AppCompatButton action_confirm_receipt = (AppCompatButton) view.findViewById(R.id.action_confirm_receipt);
        action_confirm_receipt.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_confirm_receipt:
                    // 领取奖励
                    dismiss();
                    // Shows the success toast on the activity before finishing it, so the message
                    // still appears as the screen closes.
                    Toasts.showSuccessToast(activity, R.string.label_receive_successful);
                    // Confirming ends the host screen too, while the close icon only dismisses the
                    // dialog.
                    activity.finish();
                    break;
                case R.id.action_dialog_close:
                    // 关闭对话框
                    dismiss();
                    break;
            }
        }
    };
}

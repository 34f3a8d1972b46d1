/*
 * Dialog that shows a signal's level badge, a title and a price-style message, with a confirm
 * button that either opens recharge or hands the tap back to the caller. Arguments passed to
 * newInstance carry the level, a data value and a status code. onViewCreated fills the views from
 * them, and onStart sizes the window to 80% of the screen width. The click handler rereads the
 * same status, so status 201 leads to RechargeActivity and any other value goes to the registered
 * OnPayClickListener.
 */
package com.ralrenex.mobile.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.my.RechargeActivity;
import com.ralrenex.mobile.util.FormatUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class SignalLevelDialog extends BaseDialogFragment {

    @Override
    public String getDialogName() {
        // Returns the fully qualified class name, unlike the sibling dialogs, which use the simple
        // name.
        return SignalLevelDialog.class.getName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_signal_level_layout;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    /**
     * Arguments go through setArguments, so the fragment can rebuild them on recreation.
     */
    public static SignalLevelDialog newInstance(Bundle data) {
        SignalLevelDialog dialog = new SignalLevelDialog();
        dialog.setArguments(data);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        Dialog dialog = getDialog();
        // Applied in onStart because the dialog window exists by then; on a 1080 px-wide screen
        // the dialog is 864 px wide.
        dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        ImageView action_dialog_close = (ImageView) view.findViewById(R.id.action_dialog_close);
        action_dialog_close.setOnClickListener(clickListener);

        ImageView image_signal_type = (ImageView) view.findViewById(R.id.image_signal_type);

        Bundle data   = getArguments();
        // The level must be present: equals on a null level throws before any view is filled.
        String level = data.getString("com.ralrenex.mobile.KEY_EXTRA_LEVEL");

        // Only A, B and C change the badge; any other level keeps the image from the layout.
        if (level.equals("A")) {
            image_signal_type.setImageResource(R.drawable.ic_signal_level_a);
        }

        if (level.equals("B")) {
            image_signal_type.setImageResource(R.drawable.ic_signal_level_b);
        }

        if (level.equals("C")) {
            image_signal_type.setImageResource(R.drawable.ic_signal_level_c);
        }

        TextView text_alert_title = (TextView) view.findViewById(R.id.text_alert_title);
        Resources res = getResources();
        String title = res.getString(R.string.format_signal_level_title, level);
        text_alert_title.setText(title);

        TextView text_alert_message = (TextView) view.findViewById(R.id.text_alert_message);
        // The level and the data extra fill the message template, and FormatUtils then styles its
        // digits in the red colour at 12sp.
        String content = res.getString(R.string.format_signal_level_desc, level, data.getString("com.ralrenex.mobile.KEY_EXTRA_DATA"));
        int contentTextSize = res.getDimensionPixelSize(R.dimen.sp_12);
        text_alert_message.setText(FormatUtils.setDigitalContentStyle(content, contentTextSize, res.getColor(R.color.red_style3), 0));

        FancyButton action_pay_confirm = (FancyButton) view.findViewById(R.id.action_confirm_payment);
        action_pay_confirm.setOnClickListener(clickListener);

        // 检测充值,余额是否足够(如果不足则提醒充值)
        int state = data.getInt("com.ralrenex.mobile.KEY_EXTRA_STATE");
        // A status of 201 is the only value that turns the confirm button into the recharge
        // prompt; every other status keeps the layout text.
        state = state == 201 ? 1 : 0;              // 根据状态判断
        if (state == 1) {                                // 没有足够的金额进行充值
            action_pay_confirm.setText(res.getString(R.string.label_please_recharge));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap dismisses first, so the close icon needs no case of its own.
            dismiss();

            switch (v.getId()) {
                case R.id.action_confirm_payment:
                    Bundle data = getArguments();

                    // 检测充值,余额是否足够(如果不足则提醒充值,否则进行购买操作)
                    int state = data.getInt("com.ralrenex.mobile.KEY_EXTRA_STATE");
                    // Same 201 test as in initViews, so the action always matches the button text.
                    state = state == 201 ? 1 : 0;              // 根据状态判断
                    if (state == 1) {                                    // 跳转到充值中心
                        Intent intent = new Intent(activity, RechargeActivity.class);
                        startActivity(intent);
                    } else {                                        // 回传购买动作,进行购买操作
                        // With no listener registered, a confirm tap only closes the dialog.
                        if (null != payListener) {
                            payListener.onClick(v);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Set by the host to perform the purchase; it receives the tapped confirm view.
     */
    private OnPayClickListener payListener;
    public void setOnPayClickListener(OnPayClickListener listener) {
        payListener = listener;
    }

    public interface OnPayClickListener {
        void onClick(View view);
    }
}

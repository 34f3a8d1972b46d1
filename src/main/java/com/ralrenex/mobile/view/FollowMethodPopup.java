/*
 * Bottom-anchored popup that lets the user pick one of two follow modes and opens the matching
 * screen. A static factory builds it from the host activity and a Bundle; the constructor inflates
 * the layout, wires the buttons and sets window behaviour. show dims the activity, and the dismiss
 * listener restores it. A tap reads the Bundle's state, the optional FollowEntity and a symbol id,
 * then starts FixedMultipleActivity or FixedHandActivity with the same extras. The state flag is
 * kept only when the entity's type matches the chosen mode.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.follow.FixedHandActivity;
import com.ralrenex.mobile.action.follow.FixedMultipleActivity;
import com.ralrenex.mobile.entitys.FollowEntity;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.FormatUtils;

import org.parceler.Parcels;

public class FollowMethodPopup extends PopupWindow {

    /**
     * Host used for inflation, resources, starting screens and dimming its window.
     */
    private Activity activity;
    /**
     * Caller-supplied extras that are read on every click and never changed here.
     */
    private Bundle bundle;

    private FollowMethodPopup(Activity context, Bundle data) {
        activity = context;
        bundle = data;

        initWindow();
    }

    /**
     * 初始化弹窗
     */
    private void initWindow() {
        // 初始化
        View popView = LayoutInflater.from(activity).inflate(R.layout.window_follow_method_selector_layout, null);
        // The content view must be set before the size and behaviour calls below apply to the
        // shown window.
        setContentView(popView);
        // 注册事件
        bindViews(popView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // Together with focusable, a tap outside the popup dismisses it, which also fires the
        // alpha reset below.
        setOutsideTouchable(true);
        setClippingEnabled(true);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming that show applies, whichever way the popup was closed.
                AnimHelper.setBackgroundAlpha(activity, 1.0f);
            }
        });
        setAnimationStyle(R.style.Window_Bottom_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background is set so that outside touches can dismiss the window on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 绑定事件
     */
    private void bindViews(View popView) {
        // 按钮组事件
        LinearLayout action_multiple = (LinearLayout) popView.findViewById(R.id.action_fixed_multiple);
        LinearLayout action_hand = (LinearLayout) popView.findViewById(R.id.action_fixed_hand);
        TextView action_cancel = (TextView) popView.findViewById(R.id.action_cancel);

        // 注册事件
        action_multiple.setOnClickListener(clickListener);
        action_hand.setOnClickListener(clickListener);
        action_cancel.setOnClickListener(clickListener);

        // 高亮显示(两种模式说明文字)
        TextView text_multiple_desc = (TextView) popView.findViewById(R.id.text_fixed_multiple_desc);
        TextView text_hand_desc = (TextView) popView.findViewById(R.id.text_fixed_hand_desc);
        String desc = activity.getResources().getString(R.string.label_fixed_multiple_desc);
        int descLen = desc.length();

        // The +1 skips the opening parenthesis, so the highlight covers only the text inside the
        // brackets; if the helper gives 8 and 1 for a 20-character text, the span runs from 13 to
        // 19.
        int start = descLen - FormatUtils.getStringLength(R.string.label_fixed_multiple_desc, '(') + 1;
        int end = descLen - FormatUtils.getStringLength(R.string.label_fixed_multiple_desc, ')');
        // One colour and size are shared by both description texts.
        int color = activity.getResources().getColor(R.color.red_style1);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.sp_9);
        SpannableString ss = FormatUtils.arrangeContentStyle(desc, start, end, color, size, 0);
        text_multiple_desc.setText(ss);

        desc = activity.getResources().getString(R.string.label_fixed_hand_desc);
        descLen = desc.length();
        // Same bracket-highlight arithmetic as above, applied to the second mode's description.
        start = descLen - FormatUtils.getStringLength(R.string.label_fixed_hand_desc, '(') + 1;
        end = descLen - FormatUtils.getStringLength(R.string.label_fixed_hand_desc, ')');
        ss = FormatUtils.arrangeContentStyle(desc, start, end, color, size, 0);
        text_hand_desc.setText(ss);
    }

    /**
     * The constructor is private, so this factory is the only way to build the popup.
     */
    public static FollowMethodPopup newInstance(Activity context, Bundle data) {
        return new FollowMethodPopup(context, data);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A true state means the Bundle must also carry a wrapped FollowEntity; without it,
            // reading entity.type fails.
            boolean state = bundle.getBoolean("com.ralrenex.mobile.KEY_EXTRA_STATE", false);

            FollowEntity entity = null;
            // -1 matches neither mode, so state is passed on as false when there is no entity.
            int execPattern = -1;
            if (state) {
                entity = Parcels.unwrap(bundle.getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
                execPattern = entity.type;
            }
            // Defaults to an empty id when the key is absent, so the target screen always gets a
            // non-null string.
            String symbolId = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "");

            Intent intent = new Intent();
            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", symbolId);
            // The entity is forwarded even when the state is turned off below, so the target
            // screen still sees the earlier settings.
            if (null != entity) {
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(entity));
            }

            // 仅当已有跟单方式与所选方式一致时保留状态
            switch (v.getId()) {
                case R.id.action_fixed_multiple:
                    intent.setClass(activity, FixedMultipleActivity.class);
                    // Mode 1 keeps the state only for an entity of type 1; for example, an entity
                    // of type 2 opens this screen with state false.
                    state = state && execPattern == 1;
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", state);
                    activity.startActivity(intent);
                    break;
                case R.id.action_fixed_hand:
                    intent.setClass(activity, FixedHandActivity.class);
                    // Mode 2 keeps the state only for an entity of type 2.
                    state = state && execPattern == 2;
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", state);
                    activity.startActivity(intent);
                    break;
                case R.id.action_cancel:
                    break;
                default:
                    // Views with any other id return here without dismissing the popup.
                    return;
            }

            // 关闭PopupView
            dismiss();
        }
    };

    public void show(View v) {
        // Dims the activity before showing; the dismiss listener sets it back to 1.0.
        AnimHelper.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}

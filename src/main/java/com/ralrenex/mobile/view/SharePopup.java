/*
 * Bottom popup that shares a web page or a local image to WeChat chat or Moments through the
 * app-wide WeChat API. The factory stores the host activity and a Bundle, and initWindow inflates
 * and configures the window. A click calls shareToWx with the chosen scene. That method builds a
 * WXMediaMessage from the Bundle's type, data, thumbnail, title and content, sends it, and closes
 * the popup. show and the dismiss listener dim and restore the activity background.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.BaseApplication;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class SharePopup extends PopupWindow {

    private Activity activity;
    private Bundle bundle;

    /**
     * Private; instances come from newInstance.
     */
    private SharePopup(Activity context, Bundle data) {
        activity = context;
        bundle = data;

        initWindow();
    }

    /**
     * Builds a per-request tag from the share type and the current time in milliseconds, so "img"
     * becomes "img" followed by the time; with no type only the time is used.
     */
    private String generateTransactionId(String type) {
        if (TextUtils.isEmpty(type)) {
            return String.valueOf(System.currentTimeMillis());
        }

        return type + System.currentTimeMillis();
    }

    private void initWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.window_share_selector_layout, null);
        setContentView(contentView);
        bindViews(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setClippingEnabled(true);

        // Restores the full background alpha lowered in show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AnimHelper.setBackgroundAlpha(activity, 1.0f);
            }
        });
        setAnimationStyle(R.style.Window_Bottom_Style);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background lets outside touches dismiss the popup, as in the follow-mode
        // popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindViews(View contentView) {
        TextView action_cancel = (TextView) contentView.findViewById(R.id.action_cancel);
        TextView action_wx = (TextView) contentView.findViewById(R.id.action_share_wx);
        TextView action_wx_sns = (TextView) contentView.findViewById(R.id.action_share_wx_sns);

        action_cancel.setOnClickListener(clickListener);
        action_wx.setOnClickListener(clickListener);
        action_wx_sns.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Share taps leave the popup open until shareToWx finishes; cancel only dismisses.
            switch (v.getId()) {
                case R.id.action_share_wx:            // 微信好友
                    shareToWx(false);
                    break;
                case R.id.action_share_wx_sns:          // 微信朋友圈
                    shareToWx(true);
                    break;
                case R.id.action_cancel:
                    dismiss();
                    break;
            }
        }
    };

    private void shareToWx(boolean toCircle) {
        // The type selects the message kind; switching on a missing type throws, so callers must
        // always supply it.
        String type = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_TYPE");

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        switch (type) {
            case "webpage":         // 文字、网页、链接
                String data = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
                WXWebpageObject webpage = new WXWebpageObject();
                // For the web-page type, the data extra is the link itself.
                webpage.webpageUrl = data;

                wxMediaMessage.mediaObject = webpage;

                byte[] thumbData = bundle.getByteArray("com.ralrenex.mobile.KEY_EXTRA_PATH");
                // A missing or empty thumbnail falls back to the launcher icon encoded as bytes.
                if (null == thumbData || thumbData.length == 0) {
                    thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(
                            activity.getResources(),
                            R.mipmap.ic_launcher
                    ), true);
                }
                wxMediaMessage.thumbData = thumbData;
                break;
            case "img":
                String path = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
                // For the image type, the data extra is a file path that is decoded into a bitmap
                // here.
                Bitmap bmp = BitmapFactory.decodeFile(path);

                WXImageObject img = new WXImageObject(bmp);

                wxMediaMessage.mediaObject = img;
                break;
        }

        // Title and description apply to both message kinds.
        wxMediaMessage.title = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_TITLE");
        String desc = bundle.getString("com.ralrenex.mobile.KEY_EXTRA_CONTENT");
        if (!TextUtils.isEmpty(desc)) {
            // The description is limited to 340 characters; a 500-character text keeps only its
            // first 340.
            desc = desc.length() > 340 ? desc.substring(0, 340) : desc;
            wxMediaMessage.description = desc;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransactionId(type);
        req.message = wxMediaMessage;
        // The toCircle flag picks the Moments timeline; otherwise the message goes to a chat
        // session.
        req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // Sending goes through the single WeChat API held by BaseApplication; the popup closes
        // right after sendReq, whatever the result.
        BaseApplication.getInstance().getWxApi().sendReq(req);
        dismiss();
    }

    public static SharePopup newInstance(Activity context, Bundle data) {
        return new SharePopup(context, data);
    }

    /**
     * Dims the activity to half alpha and shows the popup along the bottom edge of the window of
     * the given view.
     */
    public void show(View v) {
        AnimHelper.setBackgroundAlpha(activity, 0.5f);
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}

/*
 * Static actions a page inside a WebView can trigger, each working from the WebView's context.
 * They show a toast or dialog, open a share popup with an invite link, close the hosting activity,
 * read the stored device token, or post survey answers. Dialogs and the share popup are shown only
 * when that context is a WebContentShowActivity; with any other context those calls do nothing.
 * Survey submission posts through NetworkService with a progress dialog, and shows the error
 * message in an auto-closing alert or the response body in a reward dialog.
 */
package com.ralrenex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.AlertDialog;
import com.ralrenex.mobile.view.SharePopup;
import com.ralrenex.mobile.view.SurveyRewardDialog;

public final class WebViewHelper {


    public static final void alert(WebView webView, String info){
        Toasts.showAlertToast(webView.getContext(), info);
    }

    /**
     * Passes 0, so the dialog does not close by itself.
     */
    public static final void alertDialog(WebView webView, String title, String info) {
        alertDialog(webView, title, info, 0);
    }

    /**
     * Only autoClose equal to 1 sets isNeedAutoClose; any other value, such as 0 or 2, gives
     * false.
     */
    public static final void alertDialog(WebView webView, String title, String info, int autoClose) {
        final Context context = webView.getContext();
        if (context instanceof WebContentShowActivity) {
            WebContentShowActivity activity = (WebContentShowActivity)context;
            Bundle bundle = new Bundle();
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", title);
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", info);
            bundle.putBoolean("isNeedAutoClose", (autoClose == 1));
            AlertDialog dialog = AlertDialog.getInstance(bundle);
            dialog.show(activity);
        }
    }

    public static final String getLocalToken(WebView webView) {
        Context context = webView.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no token has been stored.
        return preferences.getString("com.ralrenex.mobile.KEY_DEVICE_TOKEN", "");
    }

    /**
     * Builds a register link carrying the current user's mobile and code, and shares it with fixed
     * title and content texts through a popup anchored on rootview_layout.
     */
    public static final void onInviteFriends(WebView webView) {
        final Context context = webView.getContext();
        if (context instanceof WebContentShowActivity) {
            WebContentShowActivity activity = (WebContentShowActivity)context;
            final UserEntity userEntity = UserEntity.getUserData();
            // The parameters follow the "#/register" route after the fragment marker, for example
            // BASE_URL + "#/register?phone=<mobile>&uniqueCode=<code>".
            String url = NetworkService.BASE_URL +
                    "#/register?phone="+ userEntity.mobile +
                    "&uniqueCode="+ userEntity.unquineCode;

            Bundle bundle = new Bundle();
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", url);
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", "邀请好友，一起跟单拿奖励");
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", "奖励多多，快来和我一起玩转交易！");

            SharePopup dialog = SharePopup.newInstance(activity, bundle);
            dialog.show(activity.findViewById(R.id.rootview_layout));
        }
    }

    /**
     * Finishes whatever activity hosts the WebView; other contexts are left alone.
     */
    public static final void onJumpAppHome(WebView webView) {
        final Context context = webView.getContext();
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    /**
     * id and result are sent as the activityId and questions form parameters.
     */
    public static final void submitSurveyResult(final WebView webView, String id, String result) {
        final Context context = webView.getContext();
        NetworkService.newInstance(context).onPost("activity/submit")
                .addParams("activityId", id)
                .addParams("questions", result)
                .onPostRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        String title = context.getResources().getString(R.string.label_alert_title);
                        // The exception's message becomes the dialog text, and autoClose 1 makes
                        // the alert close by itself.
                        String info = response.getException().getMessage();
                        WebViewHelper.alertDialog(webView, title, info, 1);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // The reward dialog gets the raw response body as its data.
                        if (context instanceof WebContentShowActivity) {
                            WebContentShowActivity activity = (WebContentShowActivity)context;

                            Bundle bundle = new Bundle();
                            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", response.body());

                            SurveyRewardDialog dialog = SurveyRewardDialog.getInstance(bundle);
                            dialog.show(activity);
                        }
                    }
                }.showProgressDialog(context, R.string.message_progress_submit_feedback));
    }

}

/*
 * Shows short styled toasts in two fixed looks, a green success toast and a translucent black
 * alert toast. Each resource-id overload resolves its string and delegates to the text version, so
 * styling lives in one place per look.
 */
package com.ralrenex.mobile.app;

import android.content.Context;
import android.graphics.Color;

import com.muddzdev.styleabletoast.StyleableToast;

public final class Toasts {
    public static void showSuccessToast(Context context, int strResId) {
        showSuccessToast(context, context.getResources().getString(strResId));
    }

    /**
     * Custom toasts
     */
    public static void showSuccessToast(Context context, CharSequence message) {

        // White text on a fixed green background with 6-unit rounded corners; message must be
        // non-null for toString.
        new StyleableToast.Builder(context)
                .text(message.toString())
                .textColor(Color.WHITE)
                .cornerRadius(6)
                .backgroundColor(Color.parseColor("#34cc99"))
                .show();

    }


    public static void showAlertToast(Context context, int strResId) {
        showAlertToast(context, context.getResources().getString(strResId));
    }

    /**
     * Custom toasts
     */
    public static void showAlertToast(Context context, CharSequence message) {

        // An alpha of 153 out of 255 makes the black background about 60% opaque, so content
        // behind the alert stays faintly visible.
        new StyleableToast.Builder(context)
                .text(message.toString())
                .textColor(Color.WHITE)
                .cornerRadius(6)
                .backgroundColor(Color.argb(153, 0, 0, 0))
                .show();

    }

}

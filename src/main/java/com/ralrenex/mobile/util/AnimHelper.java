package com.ralrenex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.ralrenex.mobile.R;

/**
 * Fades views in and out, dims the window behind popups, and builds the screenshots that are
 * shared.
 */
public class AnimHelper {

    private final long duration;

    public AnimHelper(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void showAnimView(View view) {
        view.animate().cancel();
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration);
    }

    /**
     * Fades the view out; gone removes it from the layout, else it keeps its space.
     */
    public void hideAnimView(final View view, final boolean gone) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                hideView(view, gone);
            }
        });
    }

    /**
     * Hides the view at once; gone removes it from the layout, else it keeps its space.
     */
    public void hideView(View view, boolean gone) {
        view.animate().cancel();
        view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        view.setAlpha(1f);
    }

    /**
     * Fades the view in and out again after the given time.
     */
    public void setTimeShowAnimView(final View view, long millis) {
        showAnimView(view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAnimView(view, true);
            }
        }, millis);
    }

    /**
     * Alpha of the activity's window: below 1 dims what lies behind a popup, 1 restores it.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
    }

    public static int getStatusbarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The view as drawn, without its bottom cutHeight pixels.
     */
    public static Bitmap getScreenshotBitmap(View view, int cutHeight) {
        int height = Math.max(1, view.getHeight() - cutHeight);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Puts bottom (scaled to top's width) under top. With cover, the rectangle of the given width
     * and height at (left, top) of the upper picture is first painted over in color.
     */
    public static Bitmap embellishSplit(Activity activity, Bitmap top, Bitmap bottom, boolean cover,
                                        int coverWidth, int coverHeight, int coverLeft, int coverTop, int color) {
        int width = top.getWidth();
        int bottomHeight = bottom.getHeight() * width / bottom.getWidth();
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        if (cover) {
            Paint paint = new Paint();
            paint.setColor(color);
            canvas.drawRect(coverLeft, coverTop, coverLeft + coverWidth, coverTop + coverHeight, paint);
        }
        canvas.drawBitmap(bottom, null, new Rect(0, top.getHeight(), width, top.getHeight() + bottomHeight), null);
        return result;
    }

    /**
     * Asks whether to connect again after the trading socket failed.
     */
    public static void showSocketReconnDialog(Activity activity, DialogInterface.OnClickListener cancelListener,
                                              DialogInterface.OnClickListener retryListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.label_alert_title)
                .setMessage(R.string.message_socket_reconnect)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setPositiveButton(R.string.label_reconnect, retryListener)
                .setCancelable(false)
                .show();
    }
}

/*
 * Progress dialog with no title whose layout is built in code: a padded LinearLayout holding a
 * message TextView, with a ProgressBar placed before it. The constructor starts in spinner style,
 * setProgressStyle may swap the bar later, and setProgress drives whichever bar is current.
 */
package com.evleto.okhttp.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 请求进度对话框: 圆形(普通请求) 或 水平(上传进度)
 */
public class MaterialProgressDialog extends AppCompatDialog {

    private final LinearLayout content;
    private final TextView messageView;
    private final int padding;
    private ProgressBar progressBar;

    private MaterialProgressDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp in pixels for the screen density, e.g. 40 px at density 2.0; the same value is
        // reused for the message padding.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        content.addView(messageView);
        setContentView(content);
        setProgressStyle(true);
    }

    public static MaterialProgressDialog getInstance(Context context) {
        // Returns a new dialog on every call; nothing is shared between calls.
        return new MaterialProgressDialog(context);
    }

    public MaterialProgressDialog setProgressMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public MaterialProgressDialog setProgressDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * @param spinner true 圆形进度, false 水平进度(0-100)
     */
    public void setProgressStyle(boolean spinner) {
        // The old bar is removed first, so switching style never leaves two bars.
        if (progressBar != null) content.removeView(progressBar);
        progressBar = spinner ? new ProgressBar(getContext())
                : new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // In spinner style the bar sits left of the message, with padding between them. In
        // horizontal style the bar spans the full width above the message, which gets half the
        // padding on top.
        content.setOrientation(spinner ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        messageView.setPadding(spinner ? padding : 0, spinner ? 0 : padding / 2, 0, 0);
        content.addView(progressBar, 0, new LinearLayout.LayoutParams(
                spinner ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }
}

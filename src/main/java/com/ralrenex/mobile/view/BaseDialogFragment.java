/*
 * Lets each dialog supply only a layout and a name: onCreate fixes the style and the cancel
 * behaviour before the view exists, onCreateView clears the window background and inflates the
 * layout, and show uses the name as the fragment tag.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's dialogs: a window without title or background that shows getLayoutRes().
 * Subclasses decide with isCancelable() whether Back and outside touches close it.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Activity activity;

    public abstract int getLayoutRes();

    public abstract String getDialogName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; the cast fails otherwise.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(isCancelable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout draw the dialog's whole
            // visible shape.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(getLayoutRes(), container, false);
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), getDialogName());
    }
}

/*
 * Shows a title and a message taken from the argument bundle, with a close icon that dismisses the
 * dialog. onStart sets the window to 70% of the screen width and attaches the dismiss and cancel
 * listeners. Each listener forwards the event to the fragment and then finishes the host activity
 * when the isNeedAutoClose argument is true.
 */
package com.ralrenex.mobile.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrenex.mobile.R;

/**
 * 消息弹窗
 */
public class AlertDialog extends BaseDialogFragment {

   @Override
   public int getLayoutRes() {
      return R.layout.dialog_alert_layout;
   }

   @Override
   public boolean isCancelable() {
      return true;
   }

   @Override
   public String getDialogName() {
      return AlertDialog.class.getSimpleName();
   }


   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TextView textTitle = (TextView) view.findViewById(R.id.text_dialog_title);
      // If the title or message key is missing, the text falls back to an empty string.
      textTitle.setText(getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_TITLE", ""));
      ImageView close = (ImageView) view.findViewById(R.id.action_dialog_close);
      close.setOnClickListener(closeClickListener);

      TextView textMessage = (TextView) view.findViewById(R.id.text_dialog_message);
      textMessage.setText(getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA", ""));
   }

   /**
    * Listeners are attached here, once the dialog exists; a later start replaces them rather than
    * adding more. They take the place of the fragment's own, so they pass each event on to it.
    */
   @Override
   public void onStart() {
      super.onStart();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      Dialog dialog = getDialog();
      Window window = dialog.getWindow();
      window.setLayout((int) (metrics.widthPixels * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT);
      dialog.setOnDismissListener(onDismissListener);
      dialog.setOnCancelListener(onCancelListener);
   }

   /**
    * The bundle supplies the title, the message and the optional isNeedAutoClose flag.
    */
   public static AlertDialog getInstance(Bundle bundle) {
      AlertDialog alertDialog = new AlertDialog();
      alertDialog.setArguments(bundle);
      return alertDialog;
   }

   /**
    * The fragment's own onDismiss runs first, so its handling is kept. finish then closes the
    * activity held in the inherited activity field.
    */
   private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
         AlertDialog.this.onDismiss(dialog);
         if (isNeedAutoClose()) {
            activity.finish();
         }
      }
   };

   /**
    * Uses the same order as the dismiss listener: the fragment's handler first, then the optional
    * finish.
    */
   private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
         AlertDialog.this.onCancel(dialog);
         if (isNeedAutoClose()) {
            activity.finish();
         }
      }
   };

   private View.OnClickListener closeClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         dismiss();
      }
   };

   /**
    * 是否关闭页面
    */
   private boolean isNeedAutoClose() {
      // The flag is read on each event, and a missing flag counts as false, so the activity stays
      // open.
      return getArguments().getBoolean("isNeedAutoClose", false);
   }
}

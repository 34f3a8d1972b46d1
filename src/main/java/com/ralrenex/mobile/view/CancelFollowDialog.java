/*
 * A cancel-follow confirmation whose message depends on an integer count in the arguments, with
 * digits and percent signs styled. One click listener serves three views. The tips label opens a
 * CancelDoubtPopup below itself, and the close icon dismisses. The confirm button dismisses and
 * then calls the optional CancelClickListener.
 */
package com.ralrenex.mobile.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.FormatUtils;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 取消跟单弹窗
 */
public class CancelFollowDialog extends BaseDialogFragment {

   @Override
   public int getLayoutRes() {
      return R.layout.dialog_cancel_follow_alert_layout;
   }

   @Override
   public boolean isCancelable() {
      return true;
   }

   @Override
   public String getDialogName() {
      return CancelFollowDialog.class.getName();
   }

   public interface CancelClickListener {
      void onClick(View view);
   }

   public static CancelFollowDialog newInstance(Bundle bundle) {
      CancelFollowDialog followDialog = new CancelFollowDialog();
      followDialog.setArguments(bundle);
      return followDialog;
   }

   /**
    * Optional; when it is null, the confirm button only dismisses.
    */
   private CancelClickListener cancelClickListener;

   public void setOnCancelClickListener(CancelClickListener cancelClickListener) {
      this.cancelClickListener = cancelClickListener;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TextView tipsView = (TextView) view.findViewById(R.id.action_top_tips);
      tipsView.setOnClickListener(clickListener);
      ((ImageView) view.findViewById(R.id.action_dialog_close)).setOnClickListener(clickListener);
      TextView messageView = (TextView) view.findViewById(R.id.text_alert_message);
      // A missing key reads as 0, which falls into the first range.
      int count = getArguments().getInt("com.ralrenex.mobile.KEY_EXTRA_DATA");
      String showString = "";
      // The three ranges do not overlap: up to 7 uses label 1, 8 to 15 uses label 2 and above 15
      // uses label 3. For example, 10 selects label_cancel_follow_2.
      if (count <= 7) {
         showString = getResources().getString(R.string.label_cancel_follow_1, count);
      }

      if (count > 7 && count <= 15) {
         showString = getResources().getString(R.string.label_cancel_follow_2, count);
      }
      if (count > 15) {
         showString = getResources().getString(R.string.label_cancel_follow_3, count);
      }
      int fontSize = getResources().getDimensionPixelSize(R.dimen.sp_12);
      // The pattern matches each run of digits and each percent sign, so both the count and any
      // figures in the string resource are given the red color, 12sp size and normal typeface
      // passed here.
      CharSequence resultShow = FormatUtils.arrangeContentStyleForMatcher(showString, "\\d+|%",
              getResources().getColor(R.color.red_style3),
              fontSize, Typeface.NORMAL);
      messageView.setText(resultShow);

      FancyButton determineBtn = (FancyButton) view.findViewById(R.id.action_determine);
      determineBtn.setOnClickListener(clickListener);
   }

   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         switch (view.getId()) {
            case R.id.action_top_tips:
               // The popup is anchored to the tapped tips view and built from the activity field
               // inherited from the base class.
               CancelDoubtPopup popup = CancelDoubtPopup.newInstance(activity);
               popup.show(view);
               break;
            case R.id.action_determine:
               // Dismisses before notifying, so the callback runs after the dialog has been asked
               // to close.
               dismiss();
               if (cancelClickListener != null) {
                  cancelClickListener.onClick(view);
               }
               break;
            case R.id.action_dialog_close:
               dismiss();
               break;
         }
      }
   };

   @Override
   public void onStart() {
      super.onStart();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      Window window = getDialog().getWindow();
      // The width is 80% of the screen, wider than the 70% used by the other dialogs here.
      window.setLayout((int) (metrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
   }
}

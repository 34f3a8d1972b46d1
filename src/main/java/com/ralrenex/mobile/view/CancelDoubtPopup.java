/*
 * A popup inflated from window_cancel_doubt_layout that dims the activity while shown and restores
 * it on dismiss. It can only be built through newInstance and is opened with show.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.AnimHelper;

public class CancelDoubtPopup extends PopupWindow {

   private Activity activity;

   private CancelDoubtPopup(Activity activity) {
      this.activity = activity;
      initWindow();
   }

   private void initWindow() {
      View content = LayoutInflater.from(activity).inflate(R.layout.window_cancel_doubt_layout, null);
      setContentView(content);
      setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      setFocusable(true);
      setTouchable(true);
      setOutsideTouchable(true);
      setClippingEnabled(true);
      // Every way the popup closes, including an outside touch, ends here, so the 0.5 dimming
      // applied in show is undone.
      setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss() {
            AnimHelper.setBackgroundAlpha(activity, 1f);
         }
      });
      setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
   }

   public static CancelDoubtPopup newInstance(Activity activity) {
      return new CancelDoubtPopup(activity);
   }

   public void show(View anchor) {
      AnimHelper.setBackgroundAlpha(activity, 0.5f);
      // Dims the activity to half alpha, then places the popup below the anchor, shifted 66 pixels
      // to the left.
      showAsDropDown(anchor, -66, 0);
   }
}

/*
 * A bottom popup of actions for one circle, built from a CircleEntity wrapped with Parceler in the
 * bundle. The entity's state can hide the exit action, and its stick flag picks the top label and
 * icon. A click shares through the optional listener, toggles pinning or leaves the circle, and
 * then the popup dismisses. Server results are posted on the default EventBus rather than returned
 * to the caller.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.NamePair;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.util.AnimHelper;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class CircleMorePopup extends PopupWindow {

   private Activity activity;
   /**
    * Must hold a Parceler-wrapped CircleEntity under KEY_EXTRA_DATA. It is unwrapped while binding
    * and again on every click.
    */
   private Bundle bundle;

   private CircleMorePopup(Activity activity, Bundle bundle) {
      this.activity = activity;
      this.bundle = bundle;
      setupWindow();
   }

   private void setupWindow() {
      View content = LayoutInflater.from(activity).inflate(R.layout.window_circle_more_layout, null);
      setContentView(content);
      // Runs right after setContentView, so listeners and labels are in place before the popup can
      // be shown.
      bindActions(content);
      setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      setFocusable(true);
      setTouchable(true);
      setOutsideTouchable(true);
      setClippingEnabled(true);
      setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss() {
            AnimHelper.setBackgroundAlpha(activity, 1f);
         }
      });
      setAnimationStyle(R.style.Window_Bottom_Style);
      setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
   }

   private void bindActions(@NonNull View contentView) {
      LinearLayout actionContainer = (LinearLayout) contentView.findViewById(R.id.action_container);
      int count = actionContainer.getChildCount();
      // Every child of action_container gets the same listener. A new child is therefore routed to
      // itemClickListener, and if its id matches no case, the click just dismisses the popup.
      for (int i = 0; i < count; i++) {
         View child = actionContainer.getChildAt(i);
         child.setOnClickListener(itemClickListener);
      }

      TextView exit = (TextView) contentView.findViewById(R.id.action_more_exit);
      CircleEntity circleEntity = Parcels.unwrap(bundle.getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
      int state = circleEntity.state;
      // State 1 hides the exit action; any other state leaves it visible.
      if (state == 1) {
         exit.setVisibility(View.GONE);
      }

      TextView top = (TextView) contentView.findViewById(R.id.action_more_top);
      // Stick 1 shows the cancel-top label and icon; any other value shows the plain top ones.
      boolean isTopEnable = circleEntity.stick == 1;
      top.setText(isTopEnable ? R.string.label_cancel_top : R.string.label_top);
      top.setCompoundDrawablesWithIntrinsicBounds(0, isTopEnable ? R.drawable.ic_abs_navigation_cancel_top : R.drawable.ic_abs_navigation_top, 0, 0);
   }

   private View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Unwrapped from the bundle on each click, so stick is the value passed in, not one
         // updated by an earlier toggle.
         CircleEntity circleEntity = Parcels.unwrap(bundle.getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
         switch (v.getId()) {
            case R.id.action_more_share:
               if (shareListener != null) {
                  shareListener.onShareClick(circleEntity);
               }
               break;
            case R.id.action_more_top:
               boolean isTopEnable = circleEntity.stick == 1;
               // Sends the opposite of the current flag; for example, stick 1 asks the server for
               // 0.
               toggleTop(circleEntity.id, !isTopEnable);
               break;
            case R.id.action_more_exit:
               exitCircle(circleEntity.id);
               break;
         }
         // Runs after every click, so the popup closes while any request is still in flight.
         dismiss();
      }
   };

   /**
    * Posts circleId to circle/join/out.do behind a progress dialog. On success, ACTION_EXIT_CIRCLE
    * carries the same id to subscribers.
    */
   private void exitCircle(final String id) {
      NetworkService.newInstance(activity).onPost("circle/join/out.do")
              .addParams("circleId", id)
              .onPostRequest(new ObjectCallback<String>(String.class) {
         @Override
         public void onSuccess(Response<String> response) {
            EventBus.getDefault().post(new EventDevice<String>(EventDevice.EventActions.ACTION_EXIT_CIRCLE, id));
         }
      }.showProgressDialog(activity, R.string.message_progress_circle_exit));
   }

   private void toggleTop(final String id, final boolean isEnable) {
      NetworkService.newInstance(activity).onPost("circle/base/stickCircle.do")
              .addParams("circleId", id)
              .addParams("stick", isEnable ? 1 : 0)
              .onPostRequest(new ObjectCallback<String>(String.class) {
         @Override
         public void onSuccess(Response<String> response) {
            // The response body is passed on as the new stick value, paired with the circle id.
            String stick = response.body();
            NamePair pair = new NamePair();
            pair.first = id;
            pair.second = stick;
            EventBus.getDefault().post(new EventDevice<NamePair>(EventDevice.EventActions.ACTION_CIRCLE_TOP_UPDATE, pair));
         }
      }.showProgressDialog(activity, isEnable ? R.string.message_add_top :
              R.string.message_cancel_top));
   }

   public static CircleMorePopup newInstance(Activity activity, Bundle bundle) {
      return new CircleMorePopup(activity, bundle);
   }

   public interface ShareClickListener {
      void onShareClick(CircleEntity circleEntity);
   }

   private ShareClickListener shareListener;

   public void setOnShareClickListener(ShareClickListener shareListener) {
      this.shareListener = shareListener;
   }

   public void show(View anchor) {
      AnimHelper.setBackgroundAlpha(activity, 0.5f);
      // Dims the activity to half alpha and shows the popup at the bottom center of the anchor's
      // window. The dismiss listener restores full alpha.
      showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
   }
}

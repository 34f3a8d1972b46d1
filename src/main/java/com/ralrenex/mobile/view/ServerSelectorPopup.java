/*
 * A bottom popup listing broker servers from an ArrayList in the bundle, one row per entity
 * showing its ServerName. Tapping a row dismisses the popup and passes the chosen entity to the
 * optional ServerSelectListener, while the cancel label only dismisses. Showing dims the activity
 * to half alpha, and any dismissal restores it.
 */
package com.ralrenex.mobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.SocietyBrokerServerEntity;
import com.ralrenex.mobile.util.AnimHelper;

import java.util.ArrayList;
import java.util.List;

public class ServerSelectorPopup extends PopupWindow {

   private Activity activity;
   /**
    * Must hold an ArrayList of SocietyBrokerServerEntity under KEY_EXTRA_DATA. It is read once,
    * when the popup is built.
    */
   private Bundle bundle;

   private ServerSelectorPopup(Activity activity, Bundle bundle) {
      this.activity = activity;
      this.bundle = bundle;
      setupWindow();
   }

   private void setupWindow() {
      View contentView = LayoutInflater.from(activity).inflate(R.layout.window_server_selector_layout, null);
      setContentView(contentView);
      // Called right after setContentView, so the list and the cancel action exist before the
      // popup is shown.
      bindRecycler(contentView);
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

   private void bindRecycler(View contentView) {
      RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
      LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
      // A vertical list with one row per entity, in bundle order.
      layoutManager.setOrientation(OrientationHelper.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      ArrayList<SocietyBrokerServerEntity> data = bundle.getParcelableArrayList("com.ralrenex.mobile.KEY_EXTRA_DATA");
      ServerAdapter adapter = new ServerAdapter(data);
      adapter.setOnItemClickListener(itemClickListener);
      recyclerView.setAdapter(adapter);

      TextView cancel = (TextView) contentView.findViewById(R.id.action_item_cancel);
      cancel.setOnClickListener(cancelClickListener);
   }

   private View.OnClickListener cancelClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Only the cancel id is handled, and this listener is attached to no other view.
         switch (v.getId()) {
            case R.id.action_item_cancel:
               dismiss();
               break;
         }
      }
   };

   private OnItemClickListener itemClickListener = new OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
         // Dismisses first, then delivers the item. The instanceof check skips a null or foreign
         // item, and without a listener the choice is dropped.
         dismiss();
         Object data = adapter.getItem(position);
         if (data instanceof SocietyBrokerServerEntity) {
            if (serverListener != null) {
               serverListener.onCheckedServer((SocietyBrokerServerEntity) data);
            }
         }
      }
   };

   /**
    * Inner, non-static class; each row shows only ServerName.
    */
   private class ServerAdapter extends BaseQuickAdapter<SocietyBrokerServerEntity, BaseViewHolder> {

      public ServerAdapter(List<SocietyBrokerServerEntity> data) {
         super(R.layout.window_server_selector_item, data);
      }

      @Override
      protected void convert(BaseViewHolder helper, SocietyBrokerServerEntity item) {
         // BaseQuickAdapter calls this for each bound row. The layout window_server_selector_item
         // must contain text_broker_server.
         bindItem(helper, item);
      }

      private void bindItem(BaseViewHolder helper, SocietyBrokerServerEntity entity) {
         helper.setText(R.id.text_broker_server, entity.ServerName);
      }

   }

   public static ServerSelectorPopup newInstance(Activity activity, Bundle bundle) {
      return new ServerSelectorPopup(activity, bundle);
   }

   /**
    * Optional; stays null until setOnItemServerClickListener is called.
    */
   private ServerSelectListener serverListener;

   public interface ServerSelectListener {
      void onCheckedServer(SocietyBrokerServerEntity entity);
   }

   public void setOnItemServerClickListener(ServerSelectListener serverListener) {
      this.serverListener = serverListener;
   }

   public void show(View anchor) {
      AnimHelper.setBackgroundAlpha(activity, 0.5f);
      // Shows at the bottom center of the anchor's window, using the Window_Bottom_Style animation
      // set in setupWindow.
      showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
   }
}

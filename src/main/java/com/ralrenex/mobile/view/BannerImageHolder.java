/*
 * Supplies banner pages: createView builds one ImageView per holder, and UpdateUI loads the item's
 * thumbnail into it with Glide.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrenex.mobile.action.BaseApplication;
import com.ralrenex.mobile.entitys.BannerEntity;

public class BannerImageHolder implements Holder<BannerEntity> {

   private ImageView imageView;
   private final int width;
   private final int height;

   public BannerImageHolder(int width, int height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public void UpdateUI(Context context, int position, BannerEntity data) {
      // createView must run first, since imageView is set only there. The image is center-cropped
      // and sized to the width and height given at construction, and Glide is tied to the
      // application context.
      Glide.with(BaseApplication.getInstance()).load(data.thumbnail)
              .apply(new RequestOptions().centerCrop().override(width, height)).into(imageView);
   }

   @Override
   public View createView(Context context) {
      imageView = new ImageView(context);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      return imageView;
   }
}

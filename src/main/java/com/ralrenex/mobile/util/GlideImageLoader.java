/*
 * Implements the MQImageLoader contract with Glide. displayImage loads into a given ImageView with
 * a placeholder, an error image and a fixed size, and downloadImage fetches a drawable and hands
 * it back. Both first run the path through the inherited getPath and report to the optional
 * callback.
 */
package com.ralrenex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.meiqia.meiqiasdk.imageloader.MQImageLoader;
import com.meiqia.meiqiasdk.util.MQUtils;

/**
 * 类描述：使用Glide加载图片
 */
public class GlideImageLoader extends MQImageLoader {
    @Override
    public void displayImage(Activity activity, final ImageView imageView, String path, int loadingResId, int failResId, int width, int height, final MQDisplayImageListener callback) {
         final String url = getPath(path);
        // Glide is bound to the activity, so the request follows that activity's lifecycle. Both
        // listener methods return false, which lets Glide still put the placeholder, error or
        // loaded drawable on the view. The callback hears only of success, never of failure.
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions().placeholder(loadingResId).error(failResId).override(width, height))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onSuccess(imageView, url);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void downloadImage(Context context, String path, final MQDownloadImageListener callback) {
        final String url = getPath(path);
        // The application context keeps the request from being tied to any screen's lifecycle. On
        // failure the url is reported. On success the drawable is passed through
        // MQUtils.drawableToBitmap before the callback is called. A null callback is skipped in
        // both cases.
        Glide.with(context.getApplicationContext())
                .load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) {
                    callback.onFailed(url);
                }
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (callback != null) {
                    callback.onSuccess(url, MQUtils.drawableToBitmap(resource));
                }
            }
        });
    }
}

package com.meiqia.meiqiasdk.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the Meiqia chat SDK's image loader base (an outside service, no registry serves it).
 * The app subclasses it and hands it to MQImage.setImageLoader.
 */
public abstract class MQImageLoader {

    public interface MQDisplayImageListener {
        void onSuccess(View view, String url);
    }

    public interface MQDownloadImageListener {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url);
    }

    public abstract void displayImage(Activity activity, ImageView imageView, String path,
                                      int loadingResId, int failResId, int width, int height, MQDisplayImageListener callback);

    public abstract void downloadImage(Context context, String path, MQDownloadImageListener callback);

    /**
     * Turns a local file path into a file:// address; addresses and other strings stay as given.
     */
    protected String getPath(String path) {
        if (path == null) {
            return "";
        }
        if (path.startsWith(File.separator)) {
            return "file://" + path;
        }
        return path;
    }
}

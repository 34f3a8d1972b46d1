package com.meiqia.meiqiasdk.d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Stand-in for the Meiqia chat SDK's image loader base (an outside service, no registry serves it;
 * the names are the ones the code calls). The app subclasses it and hands it to b.setImageLoader.
 */
public abstract class c {

    public interface a_2 {
        void onSuccess(View view, String url);
    }

    public interface b {
        void onSuccess(String url, Bitmap bitmap);

        void onFailed(String url);
    }

    public abstract void displayImage(Activity activity, ImageView imageView, String path,
                                      int loadingResId, int failResId, int width, int height, a_2 callback);

    public abstract void downloadImage(Context context, String path, b callback);

    /**
     * Turns a local file path into a file:// address; addresses and other strings stay as given.
     */
    protected String a(String path) {
        if (path == null) {
            return "";
        }
        if (path.startsWith(File.separator)) {
            return "file://" + path;
        }
        return path;
    }
}

package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector's chained request (a device gallery library, served by no
 * registry). It asks the device's content picker for images, for several when selectionMode is 2,
 * and leaves the media chosen before and the limit (9 by default, 1 in single mode) to
 * PictureSelector.obtainMultipleResult. The options that only the library's own gallery screen
 * carries out (theme, GIFs, preview, camera, crop, compression) change nothing here.
 */
public class PictureSelectionModel {

    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    private List<LocalMedia> selection = new ArrayList<LocalMedia>();
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        if (selectionMedia != null) {
            selection = new ArrayList<LocalMedia>(selectionMedia);
        }
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean showCropFrame) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean showCropGrid) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean scaleEnabled) {
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.context = activity.getApplicationContext();
        PictureSelector.selection = selection;
        PictureSelector.maxSelectNum = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true) ? maxSelectNum : 1;
        activity.startActivityForResult(intent, requestCode);
    }
}

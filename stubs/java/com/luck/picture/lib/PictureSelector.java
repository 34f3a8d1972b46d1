package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector (a device gallery library, served by no registry). It has no
 * gallery screen of its own: openGallery(...).forResult(requestCode) asks the device's content
 * picker, and the chosen files come back in the result Intent as LocalMedia under
 * EXTRA_SELECTION, which obtainMultipleResult reads and resultIntent writes.
 */
public class PictureSelector {

    public static final String EXTRA_SELECTION = "com.luck.picture.lib.EXTRA_SELECTION";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /**
     * The chosen media of a result Intent; an empty list when there is none.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        ArrayList<LocalMedia> selection = data == null ? null
                : data.<LocalMedia>getParcelableArrayListExtra(EXTRA_SELECTION);
        return selection == null ? new ArrayList<LocalMedia>() : selection;
    }

    /**
     * The result Intent that a gallery hands back for the files at these paths.
     */
    public static Intent resultIntent(String... paths) {
        ArrayList<LocalMedia> selection = new ArrayList<LocalMedia>();
        for (String path : paths) {
            selection.add(new LocalMedia(path));
        }
        return new Intent().putParcelableArrayListExtra(EXTRA_SELECTION, selection);
    }
}

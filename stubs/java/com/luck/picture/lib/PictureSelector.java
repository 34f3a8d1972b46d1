package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector (a device gallery library, served by no registry). It has no
 * gallery screen of its own: openGallery(...).forResult(requestCode) asks the device's content
 * picker, and obtainMultipleResult reads what the picker hands back for ACTION_GET_CONTENT.
 */
public class PictureSelector {

    private final Activity activity;

    // The request last sent to the picker; its answer carries none of this.
    static Context context;
    static List<LocalMedia> selection = new ArrayList<LocalMedia>();
    static int maxSelectNum;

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
     * The media chosen before (as the library's gallery keeps them checked) and then the picker's
     * Uris, in getData() or each in getClipData(), at most maxSelectNum; an empty list when there
     * is no answer. A file: Uri names its file, other Uris are copied to the app's cache folder
     * "picture", so the app can upload a file.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        result.addAll(selection);
        for (Uri uri : uris) {
            if (result.size() >= maxSelectNum) {
                break;
            }
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copy(uri);
            if (path != null) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    /** The path of a copy of the Uri's content, named after it; null when it cannot be read. */
    private static String copy(Uri uri) {
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File folder = new File(context.getCacheDir(), "picture");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            folder.mkdirs();
            File file = File.createTempFile("picture", "-" + name, folder);
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}

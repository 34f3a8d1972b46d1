package com.luck.picture.lib.tools;

import android.content.Context;

/**
 * Stand-in for PictureSelector's file helper (a device gallery library, served by no registry).
 * The stand-in makes no cropped or compressed copies, so it keeps no cache to delete.
 */
public class PictureFileUtils {

    public static void deleteCacheDirFile(Context context) {
    }
}

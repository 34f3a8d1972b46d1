package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for PictureSelector's file helper (a device gallery library, served by no registry).
 * The stand-in makes no cropped or compressed copies; its cache is the folder "picture" of the
 * app's cache, where PictureSelector copies what the picker handed back.
 */
public class PictureFileUtils {

    public static void deleteCacheDirFile(Context context) {
        File[] files = new File(context.getCacheDir(), "picture").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

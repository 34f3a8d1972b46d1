package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's media kinds (a device gallery library, served by no registry).
 */
public final class PictureMimeType {

    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}

package com.meiqia.meiqiasdk.d;

/**
 * Stand-in for the Meiqia chat SDK's image loader holder (an outside service, no registry serves
 * it; the name is the one the code calls). It keeps the loader; the stand-in's chat screen shows
 * no pictures, so nothing reads it.
 */
public class b {

    private static c imageLoader;

    public static void setImageLoader(c loader) {
        imageLoader = loader;
    }
}

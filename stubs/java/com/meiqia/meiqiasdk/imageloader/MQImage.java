package com.meiqia.meiqiasdk.imageloader;

/**
 * Stand-in for the Meiqia chat SDK's image loader holder (an outside service, no registry serves
 * it). It keeps the loader; the stand-in's chat screen shows no pictures, so nothing reads it.
 */
public class MQImage {

    private static MQImageLoader imageLoader;

    public static void setImageLoader(MQImageLoader loader) {
        imageLoader = loader;
    }
}

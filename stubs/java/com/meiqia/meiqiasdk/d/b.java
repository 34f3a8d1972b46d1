package com.meiqia.meiqiasdk.d;

/**
 * Stand-in for the Meiqia chat SDK's image loader holder (an outside service, no registry serves
 * it; the name is the one the code calls). It keeps the loader for the chat screen, which is
 * outside the app.
 */
public class b {

    private static c imageLoader;

    public static void setImageLoader(c loader) {
        imageLoader = loader;
    }
}

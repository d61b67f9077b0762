// Stand-in for the RxPicker library (not served): only the members this app calls; keeps the image loader.
package com.caimuhao.rxpicker;

/** Keeps the image loader used to display picked images. */
public final class RxPicker {

    private static ImageLoader imageLoader;

    private RxPicker() {
    }

    public static void init(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}

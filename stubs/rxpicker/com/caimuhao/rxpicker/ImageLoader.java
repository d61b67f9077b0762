// Stand-in for the RxPicker library (not served): only the members this app calls.
package com.caimuhao.rxpicker;

import android.widget.ImageView;

/** Displays a picked image in a view. */
public interface ImageLoader {

    void display(ImageView imageView, String path, int width, int height);
}

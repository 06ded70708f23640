/*
 * Replacement of the preview library's loader interface (com.previewlibrary): shows an image path
 * in an ImageView.
 */
package com.previewlibrary.loader;

import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(ImageView imageView, String path);
}

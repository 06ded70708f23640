/*
 * Replacement of ImagePicker's ImageLoader (com.lzy.imagepicker): how the picker's grid draws an
 * image file.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}

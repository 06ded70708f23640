/*
 * Loader for the preview library: it hands any path straight to Glide on the ImageView's context,
 * and fitCenter keeps the whole image inside the view.
 */
package com.galdalor.common.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * 大图预览用 Glide 加载
 */
public class PreviewImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(ImageView imageView, String path) {
        Glide.with(imageView.getContext()).load(path).fitCenter().into(imageView);
    }
}

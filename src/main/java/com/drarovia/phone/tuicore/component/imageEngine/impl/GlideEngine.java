/*
 * Static helpers over Glide that tie each image load to an ImageView's context.
 */
package com.drarovia.phone.tuicore.component.imageEngine.impl;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;

public class GlideEngine {

    public static void clear(ImageView imageView) {
        // Cancels any pending load for this view and releases its image.
        Glide.with(imageView.getContext()).clear(imageView);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void loadCornerImageWithoutPlaceHolder(ImageView imageView, String path, RequestListener listener, float radius) {
        // The radius is truncated to whole pixels, so 7.9 becomes 7; the listener is told whether
        // the load succeeded or failed.
        Glide.with(imageView.getContext()).load(path).transform(new RoundedCorners((int) radius)).listener(listener).into(imageView);
    }
}

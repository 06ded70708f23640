/*
 * Replacement of the preview library's item interface (com.previewlibrary): one image to preview.
 */
package com.previewlibrary.enitity;

import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {
    String getUrl();
}

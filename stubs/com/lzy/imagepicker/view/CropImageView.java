/*
 * Replacement of ImagePicker's CropImageView (com.lzy.imagepicker): only the crop shapes.
 */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}

/*
 * Replacement of ImagePicker's ImageItem (com.lzy.imagepicker): one picked image file.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}

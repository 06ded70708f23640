/*
 * Builds download directories under the app's internal files directory, taking the context from
 * Utils.getApp().
 */
package com.drarovia.phone.tuicore;

import com.blankj.utilcode.util.Utils;

/**
 * 下载目录，在应用的 files 目录下
 */
public class TUIConfig {

    public static String getRecordDownloadDir() {
        return Utils.getApp().getFilesDir() + "/record/download/";
    }

    public static String getImageDownloadDir() {
        return Utils.getApp().getFilesDir() + "/image/download/";
    }
}

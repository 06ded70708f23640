/*
 * Names local image files from a uuid and an image type.
 */
package com.drarovia.phone.tuicore.util;

import com.drarovia.phone.tuicore.TUIConfig;

public class ImageUtil {

    /**
     * 图片下载路径：下载目录 + uuid + 类型
     */
    public static String generateImagePath(String uuid, int type) {
        // For uuid abc and type 1 this gives the download dir followed by abc_1.
        return TUIConfig.getImageDownloadDir() + uuid + "_" + type;
    }
}

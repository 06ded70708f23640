/*
 * Stand-in for Tencent IM's image element (com.tencent.imsdk.v2): the picture sent, and once it is
 * sent, the image kept by the stand-in with its URL.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem {
    final String mPath;
    final List<V2TIMImage> mImages = new ArrayList<>();

    V2TIMImageElem(String path) {
        mPath = path;
    }

    public List<V2TIMImage> getImageList() {
        return mImages;
    }

    public static class V2TIMImage {
        private final String mUUID;
        private final String mUrl;

        V2TIMImage(String uuid, String url) {
            mUUID = uuid;
            mUrl = url;
        }

        public String getUUID() {
            return mUUID;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}

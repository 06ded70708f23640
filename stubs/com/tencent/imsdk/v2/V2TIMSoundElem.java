/*
 * Stand-in for Tencent IM's sound element (com.tencent.imsdk.v2): the voice file sent, and once it
 * is sent, the uuid and URL of the copy kept by the stand-in.
 */
package com.tencent.imsdk.v2;

public class V2TIMSoundElem {
    final String mPath;
    String mUUID;
    String mUrl;

    V2TIMSoundElem(String path) {
        mPath = path;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getUrl() {
        return mUrl;
    }
}

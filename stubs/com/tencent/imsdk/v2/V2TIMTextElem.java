/*
 * Stand-in for Tencent IM's text element (com.tencent.imsdk.v2).
 */
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    private final String mText;

    V2TIMTextElem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}

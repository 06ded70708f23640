/*
 * Stand-in for Tencent IM's message (com.tencent.imsdk.v2): a text, a picture or a voice message.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    private final String mMsgID;
    private final V2TIMTextElem mTextElem;
    V2TIMImageElem mImageElem;
    V2TIMSoundElem mSoundElem;

    /** A text message, or with a null text one whose element the message manager sets. */
    V2TIMMessage(String msgID, String text) {
        mMsgID = msgID;
        mTextElem = text == null ? null : new V2TIMTextElem(text);
    }

    public String getMsgID() {
        return mMsgID;
    }

    public V2TIMTextElem getTextElem() {
        return mTextElem;
    }

    public V2TIMImageElem getImageElem() {
        return mImageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return mSoundElem;
    }
}

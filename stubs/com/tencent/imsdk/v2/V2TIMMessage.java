/*
 * Stand-in for Tencent IM's message (com.tencent.imsdk.v2): a text message.
 */
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    private final String mMsgID;
    private final V2TIMTextElem mTextElem;

    V2TIMMessage(String msgID, String text) {
        mMsgID = msgID;
        mTextElem = new V2TIMTextElem(text);
    }

    public String getMsgID() {
        return mMsgID;
    }

    public V2TIMTextElem getTextElem() {
        return mTextElem;
    }
}

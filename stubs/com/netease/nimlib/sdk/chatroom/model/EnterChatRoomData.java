/*
 * Stand-in for the NetEase IM SDK's room entry request (com.netease.nimlib.sdk).
 */
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomData {
    private final String mRoomId;
    private String mTags;

    public EnterChatRoomData(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setTags(String tags) {
        mTags = tags;
    }
}

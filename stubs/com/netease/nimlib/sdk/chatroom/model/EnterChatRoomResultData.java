/*
 * Stand-in for the NetEase IM SDK's room entry result (com.netease.nimlib.sdk).
 */
package com.netease.nimlib.sdk.chatroom.model;

public class EnterChatRoomResultData {
}

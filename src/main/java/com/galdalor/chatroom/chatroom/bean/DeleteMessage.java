/*
 * Names a module and the _id values of the messages to remove.
 */
package com.galdalor.chatroom.chatroom.bean;

/**
 * 删除消息
 */
public class DeleteMessage {
    public String module;
    public String[] _id;
}

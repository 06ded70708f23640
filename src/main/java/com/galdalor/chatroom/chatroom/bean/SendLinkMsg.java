/*
 * Voice-link request record holding the sender's id, nick and avatar, a numeric message id and a
 * time string.
 */
package com.galdalor.chatroom.chatroom.bean;

/**
 * 连麦消息
 */
public class SendLinkMsg {
    public String fans_id;
    public long msgid;
    public String time;
    public String module;
    public String header_url;
    public String nick;
}

/*
 * Immutable text message with its send time, which callers give in seconds since the epoch.
 */
package com.drarovia.phone.tuikit.tuichat.bean.message;

/**
 * 文本消息，时间为秒
 */
public class TextMessageBean {
    private String text;
    private long messageTime;

    public TextMessageBean(String text, long messageTime) {
        this.text = text;
        this.messageTime = messageTime;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getText() {
        return text;
    }
}

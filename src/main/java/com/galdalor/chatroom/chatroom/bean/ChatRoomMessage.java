/*
 * Chat room message record with public fields named after the payload keys. Equality and hashing
 * look only at _id, so a set or list lookup treats two messages with the same _id as one.
 */
package com.galdalor.chatroom.chatroom.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 聊天室消息
 */
public class ChatRoomMessage {
    public String _id;
    public String key;
    public String module;
    public String content;
    public String header;
    public String nick;
    public String to_nick;
    public String create_time;
    public String pic_url;
    public String fans_id;
    public String to_fans_id;
    public String status;
    public String pull_url;
    public List<String> fans_id_list;
    public Object params;

    /**
     * 公告参数，time 为秒，小于 0 不自动隐藏
     */
    public static class ParamsBean {
        public String content;
        public double time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatRoomMessage)) return false;
        // A message with a null _id equals only itself, while hashCode gives such messages 0. This
        // keeps equals and hashCode consistent with each other.
        return _id != null && TextUtils.equals(_id, ((ChatRoomMessage) o)._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }
}

/*
 * Room description that is Serializable, so it can travel in an Intent or Bundle. Each nested bean
 * is Serializable as well, because Java serialization needs that for every object in the graph.
 */
package com.galdalor.chatroom.chatroom.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 直播间信息（api/init/index/index 的 data）
 */
public class RoomInfo implements Serializable {
    public DirectSeedingBean direct_seeding;
    public PullUrlBean pull_url;
    public List<DsMenuBean> ds_menu;
    /**
     * Each ds_func entry carries its own enabled flag and an untyped params object whose shape
     * depends on its module.
     */
    public List<DsFuncBean> ds_func;
    public String mode;//心跳模式

    public static class DirectSeedingBean implements Serializable {
        public String ds_id;
        public String chatroom_id;//云信聊天室
        public String room_id;//IM 群
        public String pic_url;//封面
        /**
         * These codes are strings, so compare them with equals against "3" or "0", not as numbers.
         */
        public String play_style;//3: webrtc
        public String comment_on_off;//0: 禁言
    }

    public static class PullUrlBean implements Serializable {
        public String flv_url;
    }

    public static class DsMenuBean implements Serializable {
        public int cid;//1 互动聊天, 3 图文互动, 5 嵌入网页
        public String content;
    }

    public static class DsFuncBean implements Serializable {
        public String module;//notice, gift, pic_comment, say_self
        public String enabled;//yes: 开启
        public Object params;
    }
}

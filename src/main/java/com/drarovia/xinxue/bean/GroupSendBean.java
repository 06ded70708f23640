/*
 * Keeps the group-send history as one JSON string in SharedPreferences under SP_KEY. load
 * deserializes it and falls back to an empty history when nothing is stored, and save rewrites the
 * whole object. Callers prepend entries, so index 0 is the newest.
 */
package com.drarovia.xinxue.bean;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.drarovia.phone.tuikit.tuichat.bean.message.ImageMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.SoundMessageBean;
import com.drarovia.phone.tuikit.tuichat.bean.message.TextMessageBean;
import com.drarovia.phone.tuikit.tuicontact.bean.GroupMemberInfo;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 群发记录，新的在前，以 JSON 保存在 SharedPreferences
 */
public class GroupSendBean {
    private static final String SP_KEY = "group_send_his";
    public ArrayList<SendHis> hisList = new ArrayList<>();

    public static GroupSendBean load() {
        GroupSendBean bean = new Gson().fromJson(SPUtils.getInstance().getString(SP_KEY), GroupSendBean.class);
        // Never null, so callers can add to hisList at once.
        return bean == null ? new GroupSendBean() : bean;
    }

    public void save() {
        SPUtils.getInstance().put(SP_KEY, GsonUtils.toJson(this));
    }

    public static class SendHis {
        /**
         * Recipients at send time; the send screen sets only the message field that matches type.
         */
        public ArrayList<GroupMemberInfo> mMembers = new ArrayList<>();
        public int type;//1 文本，2 图片，3 语音
        public TextMessageBean textMessage;
        public ImageMessageBean imageMessage;
        public SoundMessageBean soundMessage;
    }
}

/*
 * Binds chat messages to landscape danmaku rows, each shown as a nickname and an HTML-rendered
 * body.
 */
package com.galdalor.chatroom.chatroom.view;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galdalor.chatroom.R;
import com.galdalor.chatroom.chatroom.bean.ChatRoomMessage;
import com.galdalor.common.utils.PhoneUtils;

import java.util.List;

/**
 * 横屏弹幕：昵称和内容
 */
public class ChatroomMessageLandAdapter extends BaseQuickAdapter<ChatRoomMessage, BaseViewHolder> {

    public ChatroomMessageLandAdapter(Context context, List<ChatRoomMessage> data) {
        super(R.layout.item_chatroom_message_land, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatRoomMessage item) {
        // Notices show a fixed label instead of a nickname. For every other message, nick is
        // passed through PhoneUtils.maskPhone.
        String nick = "notice".equals(item.module) ? "公告" : PhoneUtils.maskPhone(item.nick);
        helper.setText(R.id.tv_land_nick, nick + "：");
        // A null content renders as empty text. FROM_HTML_MODE_LEGACY requires API 24 or later.
        helper.setText(R.id.tv_land_text, android.text.Html.fromHtml(item.content == null ? "" : item.content, android.text.Html.FROM_HTML_MODE_LEGACY));
    }
}

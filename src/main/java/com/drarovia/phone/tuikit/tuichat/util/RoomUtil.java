/*
 * Opens the live chatroom route, passing a User built from one value taken from a link and the
 * fields of the logged-in UserBean.
 */
package com.drarovia.phone.tuikit.tuichat.util;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarovia.phone.tuicore.UserBean;
import com.galdalor.common.RoutePath;
import com.galdalor.common.UrlParams;
import com.galdalor.common.User;

public class RoomUtil {

    /**
     * 直接进入聊天室：链接里的 ds_id 是房间号，channel_id 是渠道号
     */
    public static void goRoomWithUrlNoWeb(String url, Activity activity) {
        UserBean userBean = UserBean.getInstance();
        User user = new User();
        String value = UrlParams.getQueryUrlParams(url);
        int dsIndex = url.indexOf("ds_id=");
        int channelIndex = url.indexOf("channel_id=");
        // ds_id wins only when it occurs and comes before channel_id; a link with
        // ?channel_id=5&ds_id=9, or with neither key, puts the value into channel_id.
        if (dsIndex >= 0 && (channelIndex < 0 || dsIndex < channelIndex)) {
            user.roomId = value;
        } else {
            user.channel_id = value;
        }
        // Login fields are copied from whatever UserBean is current at call time.
        user.token = userBean.token;
        user.fansId = userBean.fans_id;
        user.nick_name = userBean.nick_name;
        user.icon = userBean.icon;
        user.org_id = userBean.org_id;
        ARouter.getInstance().build(RoutePath.liveChatroom).withSerializable("userBean", user).navigation(activity);
    }
}

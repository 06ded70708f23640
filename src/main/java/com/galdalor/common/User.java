/*
 * Serializable holder for the fields of a user entering the live room: public strings with no
 * checks or defaults.
 */
package com.galdalor.common;

import java.io.Serializable;

/**
 * 进入直播间的用户信息
 */
public class User implements Serializable {
    public String roomId;//直播室ID
    public String channel_id;//渠道ID
    public String fansId;
    public String liveToken;
    public String user_id;
    public String icon;
    public String nick_name;
    public String org_id;
    public String token;
}

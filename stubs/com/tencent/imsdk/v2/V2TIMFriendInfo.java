/*
 * Stand-in for Tencent IM's friend (com.tencent.imsdk.v2).
 */
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    private String userID;
    private String remark;
    private String nickName;

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return remark;
    }

    public String getNickName() {
        return nickName;
    }
}

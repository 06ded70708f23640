/*
 * Stand-in for Tencent IM's group member (com.tencent.imsdk.v2).
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    private final String mUserID;

    V2TIMGroupMemberInfo(String userID) {
        mUserID = userID;
    }

    public String getUserID() {
        return mUserID;
    }
}

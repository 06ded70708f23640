/*
 * Stand-in for the NetEase IM SDK's login states (com.netease.nimlib.sdk).
 */
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID(0), UNLOGIN(1), CONNECTING(3), LOGINING(4), LOGINED(6), KICKOUT(7), KICK_BY_OTHER_CLIENT(8), PWD_ERROR(10);

    private final int mValue;

    StatusCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

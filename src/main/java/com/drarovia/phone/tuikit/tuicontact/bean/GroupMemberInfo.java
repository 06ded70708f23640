/*
 * A selected recipient with account, nickname and friend flag; it is Serializable so lists of it
 * can travel in intent extras and bundles, and Gson stores it in the send history.
 */
package com.drarovia.phone.tuikit.tuicontact.bean;

import java.io.Serializable;

/**
 * 选中的收件人
 */
public class GroupMemberInfo implements Serializable {
    private String account;
    private String nickName;
    private boolean friend;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}

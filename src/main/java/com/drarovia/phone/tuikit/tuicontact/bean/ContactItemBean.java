/*
 * Immutable contact with id, remark and nickname; ContactListView compares the id with member
 * accounts to decide whether the contact is selected.
 */
package com.drarovia.phone.tuikit.tuicontact.bean;

/**
 * 联系人
 */
public class ContactItemBean {
    private final String id;
    private final String remark;
    private final String nickName;

    public ContactItemBean(String id, String remark, String nickName) {
        this.id = id;
        this.remark = remark;
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getNickName() {
        return nickName;
    }
}

/*
 * Loads the friend list from the IM SDK, maps each friend to a ContactItemBean and hands the list
 * to the attached ContactListView. setFriendListListener registers a listener that reloads the
 * whole list whenever friends are added or deleted. The view must be set before results arrive in
 * order to receive them.
 */
package com.drarovia.phone.tuikit.tuicontact.presenter;

import com.drarovia.phone.tuikit.tuicontact.bean.ContactItemBean;
import com.drarovia.phone.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：从 IM 加载，好友变化时重新加载
 */
public class ContactPresenter {
    private ContactListView mContactListView;

    public void setContactListView(ContactListView contactListView) {
        mContactListView = contactListView;
    }

    public void setFriendListListener() {
        V2TIMManager.getFriendshipManager().addFriendListener(new V2TIMFriendshipListener() {
            @Override
            public void onFriendListAdded(List<V2TIMFriendInfo> users) {
                // Reloads everything rather than patching the list with the changed users.
                loadFriendListDataAsync();
            }

            @Override
            public void onFriendListDeleted(List<String> userList) {
                loadFriendListDataAsync();
            }
        });
    }

    public void loadFriendListDataAsync() {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                List<ContactItemBean> list = new ArrayList<>();
                for (V2TIMFriendInfo info : friends) {
                    list.add(new ContactItemBean(info.getUserID(), info.getFriendRemark(), info.getNickName()));
                }
                // Results that arrive with no view attached are dropped.
                if (mContactListView != null) mContactListView.setDataSource(list);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}

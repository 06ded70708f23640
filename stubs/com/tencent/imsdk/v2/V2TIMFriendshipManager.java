/*
 * Stand-in for Tencent IM's friendship part (com.tencent.imsdk.v2): the signed-in user's friends,
 * read from friends.json beside this file. The list does not change here, so no listener is called.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendshipManager {
    private final List<V2TIMFriendInfo> mFriends;

    V2TIMFriendshipManager() {
        mFriends = new Gson().fromJson(new InputStreamReader(V2TIMFriendshipManager.class.getResourceAsStream("friends.json"), StandardCharsets.UTF_8),
                new TypeToken<List<V2TIMFriendInfo>>() {
                }.getType());
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        List<V2TIMFriendInfo> friends = new ArrayList<>(mFriends);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(friends));
    }

    public void addFriendListener(V2TIMFriendshipListener listener) {
    }
}

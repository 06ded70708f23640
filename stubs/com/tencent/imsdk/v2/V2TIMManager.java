/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2), a cloud service that is not rebuilt
 * here: one in-process relay. Joining a group enters it (the group listeners then hear
 * onMemberEnter); a text sent to a joined group is delivered to every registered simple-message
 * listener; C2C texts, pictures and voice messages (V2TIMMessageManager) are kept by the user they
 * went to. The friends come from friends.json.
 * Callbacks come on the main thread.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class V2TIMManager {
    private static V2TIMManager sInstance = new V2TIMManager();
    private final Set<String> mJoinedGroups = new HashSet<>();
    private final List<V2TIMSimpleMsgListener> mSimpleMsgListeners = new ArrayList<>();
    private final List<V2TIMGroupListener> mGroupListeners = new ArrayList<>();
    private final V2TIMFriendshipManager mFriendshipManager = new V2TIMFriendshipManager();
    private final V2TIMMessageManager mMessageManager = new V2TIMMessageManager();
    /** The C2C messages sent, by the user they went to. */
    final Map<String, List<V2TIMMessage>> mC2CMessages = new HashMap<>();

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Joining needs no SDK init or login in this stub, unlike the Tencent IM SDK, whose group
     * calls fail before login.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (groupID == null || groupID.isEmpty()) {
            post(() -> callback.onError(10007, "invalid group id"));
            return;
        }
        mJoinedGroups.add(groupID);
        post(() -> {
            callback.onSuccess();
            V2TIMGroupMemberInfo me = new V2TIMGroupMemberInfo();
            for (V2TIMGroupListener l : new ArrayList<>(mGroupListeners)) {
                l.onMemberEnter(groupID, Collections.singletonList(me));
            }
        });
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        boolean joined = mJoinedGroups.remove(groupID);
        post(() -> {
            if (joined) {
                callback.onSuccess();
            } else {
                callback.onError(10007, "not a member of " + groupID);
            }
        });
    }

    /**
     * The priority argument is ignored in this stub; the Tencent IM SDK uses it to rank group
     * messages.
     */
    public V2TIMMessage sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = new V2TIMMessage(UUID.randomUUID().toString(), text);
        if (!mJoinedGroups.contains(groupID)) {
            post(() -> callback.onError(10007, "not a member of " + groupID));
            return message;
        }
        post(() -> {
            callback.onSuccess(message);
            V2TIMGroupMemberInfo sender = new V2TIMGroupMemberInfo();
            for (V2TIMSimpleMsgListener l : new ArrayList<>(mSimpleMsgListeners)) {
                l.onRecvGroupTextMessage(message.getMsgID(), groupID, sender, text);
            }
        });
        return message;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return sInstance.mFriendshipManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sInstance.mMessageManager;
    }

    public V2TIMMessage sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = new V2TIMMessage(UUID.randomUUID().toString(), text);
        if (userID == null || userID.isEmpty()) {
            post(() -> callback.onError(6017, "invalid user id"));
            return message;
        }
        mC2CMessages.computeIfAbsent(userID, k -> new ArrayList<>()).add(message);
        post(() -> callback.onSuccess(message));
        return message;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (!mSimpleMsgListeners.contains(listener)) mSimpleMsgListeners.add(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        mGroupListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        mSimpleMsgListeners.remove(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        mGroupListeners.remove(listener);
    }
}

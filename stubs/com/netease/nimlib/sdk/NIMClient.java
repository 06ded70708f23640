/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), a cloud service that is not rebuilt
 * here: the login state, login and logout, and entering and leaving a chat room, with the results
 * delivered on the main thread.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

/**
 * This stub logs in and enters chat rooms locally, with no server. Login succeeds for any
 * non-empty account and token. Room entry needs only the logged-in state and a non-empty room id,
 * and it ignores the retry count. The NetEase SDK instead checks these with its service and
 * retries entry.
 */
public class NIMClient {
    private static volatile StatusCode sStatus = StatusCode.UNLOGIN;
    private static String sRoomId;

    private static final AuthService sAuthService = new AuthService() {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            InvocationFuture<LoginInfo> future = new InvocationFuture<>();
            if (info == null || empty(info.getAccount()) || empty(info.getToken())) {
                sStatus = StatusCode.PWD_ERROR;
                future.fail(302);
            } else {
                sStatus = StatusCode.LOGINED;
                future.succeed(info);
            }
            return future;
        }

        @Override
        public void logout() {
            sRoomId = null;
            sStatus = StatusCode.UNLOGIN;
        }
    };

    private static final ChatRoomService sChatRoomService = new ChatRoomService() {
        @Override
        public InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
            InvocationFuture<EnterChatRoomResultData> future = new InvocationFuture<>();
            if (sStatus != StatusCode.LOGINED || empty(data.getRoomId())) {
                future.fail(404);
            } else {
                sRoomId = data.getRoomId();
                future.succeed(new EnterChatRoomResultData());
            }
            return future;
        }

        @Override
        public void exitChatRoom(String roomId) {
            if (roomId != null && roomId.equals(sRoomId)) sRoomId = null;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == AuthService.class) return (T) sAuthService;
        if (clazz == ChatRoomService.class) return (T) sChatRoomService;
        throw new IllegalArgumentException("no service " + clazz);
    }

    public static StatusCode getStatus() {
        return sStatus;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Delivers a result to the callback on the main thread once it is set. */
    public static class InvocationFuture<T> {
        private RequestCallback<T> mCallback;
        private boolean mDone;
        private T mResult;
        private int mCode;

        void succeed(T result) {
            mResult = result;
            mCode = 200;
            mDone = true;
        }

        void fail(int code) {
            mCode = code;
            mDone = true;
        }

        public void setCallback(RequestCallback<T> callback) {
            mCallback = callback;
            if (!mDone || callback == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCode == 200) {
                    mCallback.onSuccess(mResult);
                } else {
                    mCallback.onFailed(mCode);
                }
            });
        }
    }
}

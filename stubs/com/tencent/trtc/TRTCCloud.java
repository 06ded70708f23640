/*
 * Stand-in for the TRTC real-time audio and video SDK (com.tencent.trtc), a media service that is
 * not rebuilt here: it keeps the room, calls the listener back on the main thread and marks a remote
 * user's view with "RTC <room> <user>" (its content description) until the room is left; no media.
 * Each room has its anchor, "anchor_<roomId>", whose video is reported available right after the
 * room is entered; its first frame follows once startRemoteView is called for it.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    private static TRTCCloud sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private String mRoomId;
    private TXCloudVideoView mRemoteView;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null || sInstance.mHandler.getLooper() != Looper.getMainLooper()) sInstance = new TRTCCloud();
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (params.strRoomId == null || params.strRoomId.isEmpty() || params.userId == null || params.userId.isEmpty()) {
            mHandler.post(() -> mListener.onError(-3316, "invalid room or user", null));
            return;
        }
        mRoomId = params.strRoomId;
        String anchor = "anchor_" + params.strRoomId;
        mHandler.post(() -> {
            mListener.onEnterRoom(1);
            mListener.onUserVideoAvailable(anchor, true);
        });
    }

    public void exitRoom() {
        boolean was = mRoomId != null;
        if (mRemoteView != null) mRemoteView.setContentDescription(null);
        mRemoteView = null;
        mRoomId = null;
        if (was) mHandler.post(() -> mListener.onExitRoom(0));
    }

    public void startLocalAudio(int quality) {
        if (mRoomId == null) {
            mHandler.post(() -> mListener.onError(-1302, "not in a room", null));
            return;
        }
        mHandler.post(() -> mListener.onSendFirstLocalAudioFrame());
    }

    public void stopLocalAudio() {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        mRemoteView = view;
        view.setContentDescription("RTC " + mRoomId + " " + userId);
        mHandler.post(() -> mListener.onFirstVideoFrame(userId, streamType, 1280, 720));
    }
}

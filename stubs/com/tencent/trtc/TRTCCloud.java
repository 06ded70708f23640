/*
 * Stand-in for the TRTC real-time audio and video SDK (com.tencent.trtc), a media service that is
 * not rebuilt here: it keeps the room and the local audio state and calls the listener back on the
 * main thread; no media. Each room has its anchor, "anchor_<roomId>", whose stream sends its first
 * frame right after the room is entered.
 */
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TRTCCloud {
    private static TRTCCloud sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;
    private String mRoomId;
    private boolean mAudio;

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
            mListener.onFirstVideoFrame(anchor, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, 1280, 720);
        });
    }

    public void exitRoom() {
        boolean was = mRoomId != null;
        mRoomId = null;
        mAudio = false;
        if (was) mHandler.post(() -> mListener.onExitRoom(0));
    }

    public void startLocalAudio(int quality) {
        if (mRoomId == null) {
            mHandler.post(() -> mListener.onError(-1302, "not in a room", null));
            return;
        }
        mAudio = true;
        mHandler.post(() -> mListener.onSendFirstLocalAudioFrame());
    }

    public void stopLocalAudio() {
        mAudio = false;
    }
}

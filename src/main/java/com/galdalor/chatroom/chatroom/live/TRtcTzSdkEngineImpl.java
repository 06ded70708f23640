/*
 * Wraps the shared TRTCCloud instance for one voice-link session. joinChannel installs a listener
 * that forwards TRTC events to the TRtcControl set through settRtcControl, then enters the room as
 * an audience member in live scene. voiceChat and hangUp start and stop local speech audio.
 * leaveChannel exits the room and clears mRoomId, which also records whether a room was entered.
 */
package com.galdalor.chatroom.chatroom.live;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * 连麦：进入 TRTC 房间（房间号为 ds_id），收到老师画面后可开麦
 */
public class TRtcTzSdkEngineImpl {
    private final TRTCCloud mTrtcCloud;
    private final TXCloudVideoView mVideoView;
    private TRtcControl mTRtcControl;
    private String mRoomId;

    public TRtcTzSdkEngineImpl(Context context, TXCloudVideoView videoView) {
        mVideoView = videoView;
        // sharedInstance is process-wide and is taken with the application context. Any other
        // setListener call on it replaces the listener installed by joinChannel.
        mTrtcCloud = TRTCCloud.sharedInstance(context.getApplicationContext());
    }

    /**
     * May be set before or after joinChannel. Each callback reads this field when its event
     * arrives and does nothing while it is null.
     */
    public void settRtcControl(TRtcControl tRtcControl) {
        mTRtcControl = tRtcControl;
    }

    /**
     * Call this before voiceChat. dsId becomes the string room id and is kept for the events, and
     * userId is reused to label the first-sent-audio event.
     */
    public void joinChannel(Context context, String dsId, String userId) {
        mRoomId = dsId;
        mTrtcCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                if (mTRtcControl != null) mTRtcControl.onError(errCode);
            }

            @Override
            public void onEnterRoom(long result) {
                // TRTC reports a positive elapsed time on success and a negative error code on
                // failure; the value is passed through unchanged.
                if (mTRtcControl != null) mTRtcControl.onJoinChannelResult(result);
            }

            @Override
            public void onExitRoom(int reason) {
                if (mTRtcControl != null) mTRtcControl.onLeaveChannelResult(reason);
            }

            @Override
            public void onUserVideoAvailable(String uid, boolean available) {
                // 远端（老师）有画面时才拉流，拉流后才会收到第一帧
                if (available) mTrtcCloud.startRemoteView(uid, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mVideoView);
            }

            @Override
            public void onFirstVideoFrame(String uid, int streamType, int width, int height) {
                // 远端（老师）的第一帧
                if (uid != null && !uid.isEmpty() && mTRtcControl != null) {
                    // uid fills both the id and the name slots of the callback.
                    mTRtcControl.onFirstFrameReceived(uid, uid, mRoomId, streamType);
                }
            }

            @Override
            public void onSendFirstLocalAudioFrame() {
                // Fires once local audio started by voiceChat sends its first frame, which
                // confirms that the microphone is live.
                if (mTRtcControl != null) mTRtcControl.onFirstPacketSent(userId, userId, mRoomId, 0);
            }
        });
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.strRoomId = dsId;
        params.userId = userId;
        // Joins as an audience member in the live scene, so the user starts out only receiving.
        params.role = TRTCCloudDef.TRTCRoleAudience;
        mTrtcCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    /**
     * 开麦
     */
    public void voiceChat() {
        mTrtcCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
    }

    /**
     * 下麦
     */
    public void hangUp() {
        mTrtcCloud.stopLocalAudio();
    }

    /**
     * 退出房间，未进入时什么也不做
     */
    public void leaveChannel() {
        // Only the first call after a join reaches exitRoom. Later calls, or a call before any
        // join, return at this check.
        if (mRoomId == null) return;
        mRoomId = null;
        mTrtcCloud.exitRoom();
    }
}

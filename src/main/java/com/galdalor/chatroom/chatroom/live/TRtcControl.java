/*
 * Callbacks that TRtcTzSdkEngineImpl forwards from the TRTC listener: errors, entering and leaving
 * the room, the first remote frame, and the first sent audio.
 */
package com.galdalor.chatroom.chatroom.live;

/**
 * 连麦频道的回调
 */
public interface TRtcControl {
    void onError(int error);

    void onJoinChannelResult(long result);

    void onLeaveChannelResult(int result);

    void onFirstFrameReceived(String uuid, String userName, String roomId, int streamType);

    void onFirstPacketSent(String uuid, String userName, String roomId, int streamType);
}

/*
 * Stand-in for the TRTC SDK's definitions (com.tencent.trtc).
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTCRoleAudience = 21;

    /**
     * Unlike the TRTC SDK's params, this has no app id or user signature.
     */
    public static class TRTCParams {
        public String strRoomId;
        public String userId;
        public int role;
    }
}

/*
 * Stand-in for the live player of the LiteAV SDK (com.tencent.live2), a media player that is not
 * rebuilt here: it remembers the URL and whether it plays, and tells the observer; no media.
 */
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface V2TXLivePlayer {
    int setRenderView(TXCloudVideoView view);

    int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);

    void setObserver(V2TXLivePlayerObserver observer);

    int startLivePlay(String url);

    int isPlaying();

    int stopPlay();
}

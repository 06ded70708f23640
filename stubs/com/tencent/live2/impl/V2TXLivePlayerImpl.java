/*
 * Stand-in for the LiteAV SDK's player (com.tencent.live2): startLivePlay remembers the URL,
 * answers 0 and reports onVideoLoading and onVideoPlaying; an empty URL is an error (-2); no media.
 */
package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver mObserver;
    private TXCloudVideoView mRenderView;
    private String mUrl;
    private boolean mPlaying;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        mRenderView = view;
        return 0;
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        // The mode is ignored in this stub, whereas the LiteAV player scales the video to fill or
        // fit the view.
        return 0;
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        mObserver = observer;
    }

    @Override
    public int startLivePlay(String url) {
        if (url == null || url.isEmpty()) return -2;
        mUrl = url;
        boolean first = !mPlaying;
        mPlaying = true;
        if (mRenderView != null) mRenderView.setContentDescription(url);
        mHandler.post(() -> {
            if (mObserver == null || !mPlaying) return;
            mObserver.onVideoLoading(this, new Bundle());
            mObserver.onVideoPlaying(this, first, new Bundle());
        });
        return 0;
    }

    @Override
    public int isPlaying() {
        return mPlaying ? 1 : 0;
    }

    @Override
    public int stopPlay() {
        mPlaying = false;
        if (mRenderView != null) mRenderView.setContentDescription(null);
        return 0;
    }

    @Override
    public String toString() {
        return "V2TXLivePlayerImpl{" + mUrl + (mPlaying ? ", playing}" : "}");
    }
}

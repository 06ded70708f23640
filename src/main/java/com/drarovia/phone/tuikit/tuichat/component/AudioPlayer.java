/*
 * Plays one audio file at a time through a single shared MediaPlayer slot. Starting playback first
 * stops the current one, whose callback then reports false. Completion, error, failed setup and
 * stop all end in finish, which releases the player and fires the stored callback once.
 */
package com.drarovia.phone.tuikit.tuichat.component;

import android.media.MediaPlayer;

import com.drarovia.phone.tuikit.tuichat.util.TUIChatLog;

/**
 * 播放语音
 */
public class AudioPlayer {
    private static final AudioPlayer sInstance = new AudioPlayer();
    private MediaPlayer mPlayer;
    private String mPath;
    private Callback mCallback;

    public interface Callback {
        void onCompletion(Boolean success);
    }

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    public void startPlay(String path, Callback callback) {
        // Ends any earlier playback before the fields are replaced, so the earlier callback fires
        // with false first.
        stopPlay();
        mPath = path;
        mCallback = callback;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(mp -> finish(true));
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                finish(false);
                // Returning true marks the error as handled, so the completion listener does not
                // fire as well.
                return true;
            });
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            TUIChatLog.e("AudioPlayer", "startPlay failed: " + e);
            finish(false);
        }
    }

    public void stopPlay() {
        finish(false);
    }

    private void finish(boolean success) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The callback is cleared before it is called, so a callback that starts or stops playback
        // cannot trigger itself again.
        Callback callback = mCallback;
        mCallback = null;
        if (callback != null) callback.onCompletion(success);
    }

    public boolean isPlaying() {
        // True from start until finish, whether or not sound is actually being heard.
        return mPlayer != null;
    }

    public String getPath() {
        // Still returns the last path after playback ends; a new start replaces it.
        return mPath;
    }
}

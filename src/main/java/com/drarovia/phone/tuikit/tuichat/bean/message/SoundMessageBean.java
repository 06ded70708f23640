/*
 * Describes a voice message: its time, whether the current user sent it, its length in seconds, a
 * local file path and the remote uuid and url. downloadSound fetches the url into a given path
 * through TUIChatUtils.download, with callbacks on the main thread.
 */
package com.drarovia.phone.tuikit.tuichat.bean.message;

import com.drarovia.phone.tuikit.tuichat.util.TUIChatUtils;

/**
 * 语音消息，duration 为秒
 */
public class SoundMessageBean {
    private long messageTime;
    /**
     * The group-send screen sets this to true for the messages it records.
     */
    private boolean self;
    public int duration;
    private String dataPath;
    private String uuid;
    private String url;

    public SoundMessageBean(long messageTime, boolean self, int duration, String dataPath, String uuid, String url) {
        this.messageTime = messageTime;
        this.self = self;
        this.duration = duration;
        this.dataPath = dataPath;
        this.uuid = uuid;
        this.url = url;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public boolean isSelf() {
        return self;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Does not update dataPath; the caller has to set it after success.
     */
    public void downloadSound(String path, SoundDownloadCallback callback) {
        TUIChatUtils.download(url, path, callback);
    }

    public interface SoundDownloadCallback extends TUIChatUtils.DownloadCallback {
    }
}

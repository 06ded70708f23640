/*
 * Describes an image message: its time, pixel size, a local file path and one entry per stored
 * image variant. Each ImageBean keeps a type, a uuid and a remote url. Downloading goes through
 * TUIChatUtils.download, so the callbacks land on the main thread.
 */
package com.drarovia.phone.tuikit.tuichat.bean.message;

import com.drarovia.phone.tuikit.tuichat.util.TUIChatUtils;

import java.util.List;

/**
 * 图片消息：原图（type 0）、缩略图（type 1）、大图（type 2）
 */
public class ImageMessageBean {
    private long messageTime;
    private int imgWidth;
    private int imgHeight;
    /**
     * Not set by the constructor; it stays null until setDataPath is called.
     */
    private String dataPath;
    private List<ImageBean> imageBeanList;

    public ImageMessageBean(long messageTime, int imgWidth, int imgHeight, List<ImageBean> imageBeanList) {
        this.messageTime = messageTime;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.imageBeanList = imageBeanList;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public List<ImageBean> getImageBeanList() {
        return imageBeanList;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public static class ImageBean {
        private int type;
        private String uuid;
        private String url;

        public ImageBean(int type, String uuid, String url) {
            // Callers pass this type with the uuid to ImageUtil.generateImagePath to name the
            // local file.
            this.type = type;
            this.uuid = uuid;
            this.url = url;
        }

        public int getType() {
            return type;
        }

        public String getUUID() {
            return uuid;
        }

        public void downloadImage(String path, ImageDownloadCallback callback) {
            TUIChatUtils.download(url, path, callback);
        }

        /**
         * Adds nothing to DownloadCallback; it only gives image downloads their own type.
         */
        public interface ImageDownloadCallback extends TUIChatUtils.DownloadCallback {
        }
    }
}

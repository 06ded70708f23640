/*
 * Replacement of the COS TransferManager (com.tencent.cos.xml): starts uploads.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService mService;
    private final TransferConfig mConfig;

    public TransferManager(CosXmlService service, TransferConfig config) {
        mService = service;
        mConfig = config;
    }

    /** Starts the upload on a worker thread; the task's listeners hear how it goes. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(mService, mConfig, bucket, cosPath, srcPath);
        new Thread(task::run, "cos-upload").start();
        return task;
    }
}

/*
 * Replacement of the COS upload task (com.tencent.cos.xml): fails with a CosXmlClientException
 * when the credentials are missing or expired; otherwise copies the file to the service's object
 * store in parts, reporting progress, and succeeds with the file: URL of the stored object.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This stub copies the source file into a local folder instead of sending it to the COS server, so
 * the success URL is a file: URI. Every failure arrives as a client exception, with the service
 * exception always null.
 */
public class COSXMLUploadTask {
    private final CosXmlService mService;
    private final TransferConfig mConfig;
    private final CosXmlRequest mRequest;
    private final String mSrcPath;
    /** The listeners are set after upload() returns: the worker waits for the result listener. */
    private final CountDownLatch mReady = new CountDownLatch(1);
    private volatile CosXmlProgressListener mProgressListener;
    private volatile CosXmlResultListener mResultListener;
    private volatile TransferStateListener mStateListener;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, String bucket, String cosPath, String srcPath) {
        mService = service;
        mConfig = config;
        mRequest = new CosXmlRequest(bucket, cosPath);
        mSrcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        mProgressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        mResultListener = listener;
        mReady.countDown();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        mStateListener = listener;
    }

    void run() {
        try {
            mReady.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        state(TransferState.IN_PROGRESS);
        SessionQCloudCredentials credentials = mService.getCredentialProvider() == null ? null : mService.getCredentialProvider().getCredentials();
        File src = new File(mSrcPath);
        File dest = mService.objectFile(mRequest.bucket, mRequest.cosPath);
        try {
            // Only the presence and validity of the credentials are checked and nothing is signed,
            // whereas the SDK signs each request with them.
            if (credentials == null || !credentials.isValid()) {
                throw new CosXmlClientException(-10001, "credentials are missing or expired");
            }
            dest.getParentFile().mkdirs();
            long total = src.length();
            long done = 0;
            byte[] buf = new byte[mConfig.partSize];
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (mProgressListener != null) mProgressListener.onProgress(done, total);
                }
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.accessUrl = dest.toURI().toString();
            state(TransferState.COMPLETED);
            if (mResultListener != null) mResultListener.onSuccess(mRequest, result);
        } catch (Exception e) {
            state(TransferState.FAILED);
            CosXmlClientException error = e instanceof CosXmlClientException ? (CosXmlClientException) e : new CosXmlClientException(-10002, e.toString());
            if (mResultListener != null) mResultListener.onFail(mRequest, error, null);
        }
    }

    private void state(TransferState state) {
        if (mStateListener != null) mStateListener.onStateChanged(state);
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}

/*
 * Gives the Tencent cloud SDK one fixed set of temporary credentials: it is built once in the
 * constructor, and every getCredentials call returns that same object without renewing it.
 */
package com.galdalor.common.utils;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

/**
 * 上传图片用的临时密钥，startTime 到 expiredTime（秒）内有效
 */
public class MySessionCredentialProvider implements QCloudCredentialProvider {
    private final SessionQCloudCredentials mCredentials;

    /**
     * Note the order: expiredTime comes before startTime in this signature, and the two are
     * swapped when passed on.
     */
    public MySessionCredentialProvider(String tmpSecretId, String tmpSecretKey, String sessionToken, long expiredTime, long startTime) {
        mCredentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
    }

    @Override
    public SessionQCloudCredentials getCredentials() {
        return mCredentials;
    }
}

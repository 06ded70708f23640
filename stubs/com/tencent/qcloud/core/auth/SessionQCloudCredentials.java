/*
 * Replacement of the Tencent cloud foundation's temporary credentials (com.tencent.qcloud.core):
 * a secret id, key and session token, valid from startTime to expiredTime (seconds).
 */
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials {
    private final String mSecretId;
    private final String mSecretKey;
    private final String mToken;
    private final long mStartTime;
    private final long mExpiredTime;

    public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {
        mSecretId = secretId;
        mSecretKey = secretKey;
        mToken = token;
        mStartTime = startTime;
        mExpiredTime = expiredTime;
    }

    /** Complete, and now within startTime..expiredTime. */
    public boolean isValid() {
        long now = System.currentTimeMillis() / 1000;
        return mSecretId != null && !mSecretId.isEmpty() && mSecretKey != null && !mSecretKey.isEmpty()
                && mToken != null && !mToken.isEmpty() && now >= mStartTime && now < mExpiredTime;
    }
}

/*
 * Replacement of the Tencent cloud foundation's credential provider (com.tencent.qcloud.core),
 * which can't be had here: hands out the credentials an upload signs with.
 */
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    SessionQCloudCredentials getCredentials();
}

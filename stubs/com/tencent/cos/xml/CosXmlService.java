/*
 * Replacement of the COS object storage service (com.tencent.cos.xml): keeps the objects under the
 * app's files dir (cos/<bucket>/<key>) and signs with the provider's credentials.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;

public class CosXmlService {
    private final File mRoot;
    private final QCloudCredentialProvider mCredentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        mRoot = new File(context.getFilesDir(), "cos");
        mCredentialProvider = credentialProvider;
    }

    public File objectFile(String bucket, String key) {
        return new File(new File(mRoot, bucket), key);
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return mCredentialProvider;
    }
}

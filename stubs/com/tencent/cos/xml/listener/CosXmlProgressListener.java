/*
 * Replacement of the COS progress listener (com.tencent.cos.xml).
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}

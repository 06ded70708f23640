/*
 * Replacement of the COS transfer state listener (com.tencent.cos.xml).
 */
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}

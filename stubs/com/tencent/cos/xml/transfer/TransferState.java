/*
 * Replacement of the COS transfer states (com.tencent.cos.xml).
 */
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}

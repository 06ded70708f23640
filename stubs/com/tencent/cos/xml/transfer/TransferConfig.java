/*
 * Replacement of the COS transfer settings (com.tencent.cos.xml): the part size of an upload.
 */
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    final int partSize;

    private TransferConfig(int partSize) {
        this.partSize = partSize;
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig(64 * 1024);
        }
    }
}

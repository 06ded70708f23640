/*
 * Replacement of the COS server-side error (com.tencent.cos.xml).
 */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}

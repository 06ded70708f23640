/*
 * Replacement of the COS result (com.tencent.cos.xml): where the stored object loads from.
 */
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}

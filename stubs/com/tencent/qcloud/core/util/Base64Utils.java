/*
 * Replacement of the Tencent cloud foundation's Base64Utils (com.tencent.qcloud.core), which can't
 * be had here: standard Base64.
 */
package com.tencent.qcloud.core.util;

import android.util.Base64;

public class Base64Utils {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

/*
 * matches() needs the whole string to fit, so spaces or a country prefix leave the number
 * unmasked; substring(7) keeps the last four digits.
 */
package com.galdalor.common.utils;

public class PhoneUtils {

    /**
     * 11 位手机号隐藏中间四位，如 13812345678 → 138****5678；其他原样返回
     */
    public static String maskPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}

/*
 * Holds the service base URLs and builds OkHttpUtils requests that carry common headers. The five
 * public base URL fields start at release values. setDebugOrRelease switches them as a group, so
 * any value read before that call stays at the old host. getNormalHttpUtils and
 * postNormalHttpUtils attach the app version, a device identifier, a terminal type and the Base64
 * app name to a new builder. getQueryUrlParams extracts an id from a URL query string.
 */
package com.galdalor.common;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.tencent.qcloud.core.util.Base64Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlParams {

    //基础 URL
    public static String BaseUrl = "https://online.school-app.example/";
    /**
     * These fields are mutable statics. setReleaseURL and setTestURL each overwrite all five.
     */
    public static String MessageUrl = "https://message.school-app.example/";
    public static String ImUrl = "https://publicmessage.school-app.example/";
    public static String LiveApi2Url = "https://liveapi2.school-app.example/";
    public static String UserDataUrl = "https://user-data.school-app.example/";
    //测试
    private static final String BaseUrlDebug = "http://online.school-test.example/";
    //正式
    private static final String BaseUrlRelease = "https://online.school-app.example/";
    //测试
    private static final String MessageUrlDebug = "http://message.school-test.example/";
    //正式
    private static final String MessageUrlRelease = "https://message.school-app.example/";
    //测试
    private static final String ImUrlDebug = "http://im.school-test.example/";
    //测试
    private static final String LiveApi2UrlDebug = "http://liveapi2.school-test.example/";
    //正式
    private static final String LiveApi2UrlRelease = "https://liveapi2.school-app.example/";
    //测试
    private static final String UserDataUrlDebug = "http://user-data.school-app.example/";
    //正式
    private static final String UserDataUrlRelease = "https://user-data.school-app.example/";
    //正式
    private static final String ImUrlRelease = "https://publicmessage.school-app.example/";

    /**
     * 1 selects the test hosts. 2 and any other value select the release hosts, so an unknown
     * value falls back to release.
     */
    public static void setDebugOrRelease(int num) {
        switch (num) {
            case 1:
                setTestURL();
                break;
            case 2:
                setReleaseURL();
                break;
            default:
                setReleaseURL();
                break;
        }

    }

    private static void setReleaseURL() {
        BaseUrl = BaseUrlRelease;
        LiveApi2Url = LiveApi2UrlRelease;
        MessageUrl = MessageUrlRelease;
        UserDataUrl = UserDataUrlRelease;
        ImUrl = ImUrlRelease;
    }

    private static void setTestURL() {
        BaseUrl = BaseUrlDebug;
        LiveApi2Url = LiveApi2UrlDebug;
        MessageUrl = MessageUrlDebug;
        UserDataUrl = UserDataUrlDebug;
        ImUrl = ImUrlDebug;
    }

    /**
     * 通用请求
     */
    public static GetBuilder getNormalHttpUtils() {
        //每个请求都要带的头部的参数
        String macAddr = TextUtils.isEmpty(DeviceUtils.getMacAddress()) ? DeviceUtils.getUniqueDeviceId() : DeviceUtils.getMacAddress();
        //中文base64
        String encode = Base64Utils.encode(AppUtils.getAppName().getBytes());
        // Falls back to the unique device id when the MAC address is empty. The app name is
        // Base64-encoded so that non-ASCII characters travel as plain header text. getBytes uses
        // the platform default charset. The header values are computed again on every call.
        return OkHttpUtils.get()
                .addHeader("version", AppUtils.getAppVersionName())
                .addHeader("macAddr", macAddr)
                .addHeader("terminal_type", "6")
                .addHeader("appName", encode);
    }

    /**
     * 通用请求
     */
    public static PostFormBuilder postNormalHttpUtils() {
        //每个请求都要带的头部的参数
        String macAddr = TextUtils.isEmpty(DeviceUtils.getMacAddress()) ? DeviceUtils.getUniqueDeviceId() : DeviceUtils.getMacAddress();
        //中文base64
        String encode = Base64Utils.encode(AppUtils.getAppName().getBytes());
        // Sends the same header values as getNormalHttpUtils, but the terminal type key here is
        // spelled terminalType.
        return OkHttpUtils.post()
                .addHeader("version", AppUtils.getAppVersionName())
                .addHeader("macAddr", macAddr)
                .addHeader("terminalType", "6")
                .addHeader("appName", encode);
    }

    /**
     * Returns the decoded value of the first ds_id or channel_id parameter. It returns "" when
     * neither is present or the URL has no "?". Only the text between the first and second "?" is
     * scanned. For example, "a?x=1&channel_id=7" returns "7". url must not be null.
     */
    public static String getQueryUrlParams(String url) {
        try {
            String[] params = url.split("\\?");
            if (params.length > 1) {
                String[] p = params[1].split("&");
                for (String s : p) {
                    // A pair without "=" yields one element and an empty value. For "k=b=c" only
                    // "b" is kept.
                    String[] c = s.split("=");
                    String key = URLDecoder.decode(c[0], "UTF-8");
                    String value = c.length > 1 ? URLDecoder.decode(c[1], "UTF-8") : "";
                    if ("ds_id".equals(key) || "channel_id".equals(key)) return value;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch should not run.
            // IllegalArgumentException from a malformed escape is not caught and reaches the
            // caller.
            throw new AssertionError(e);
        }
        return "";
    }

}

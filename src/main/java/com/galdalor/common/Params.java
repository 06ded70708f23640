/*
 * Holds string constants shared across the app. Most are short identifiers, and their comments tie
 * them to first-install state, the bind-and-follow prompt and its next reminder time,
 * forwarded-message recipients and cached login info.
 */
package com.galdalor.common;

public class Params {
    public static final String IM_SAVE = "im_save";
    public static final String Debug_Or_Release = "debug_or_release";
    public static final String FIRST_START = "first_start";//是否首次安装
    public static final String XHB = "xhb";
    public static final String XLB = "xlb";
    public static final String TFXLB = "tfxlb";
    public static final String QX = "qx";
    public static final String THWX = "thwx";
    public static final String NOTICE_INFO = "notice_info";
    public static final String FIRST_BIND_ICON = "first_bind_icon";//绑定关注第一次展示的icon
    public static final String FIRST_BIND_INFO = "first_bind_info";//绑定关注第一次展示的说明文字
    public static final String FIRST_BIND_RED = "first_bind_red";//绑定关注第一次展示的红色说明文字
    public static final String FIRST_NEED_INFO = "first_need_info";//是不是每节课之前需要弹出绑定关注框
    public static final String NEXT_TIME = "next_Time";//绑定关注第一次展示的下一次提醒时间
    /**
     * These two constants are full web page addresses, one for the privacy policy and one for the
     * user agreement, unlike the short identifiers around them.
     */
    public static final String PRIVACY_POLICY = "https://www.school-app.example/appweb/YCYXX/privacy.html";//隐私政策
    public static final String USER_AGREEMENT = "https://www.school-app.example/appweb/YCYXX/userxy.html";//用户协议
    public static final String FORWARD_SELECT_MSG_INFOS = "forward_select_msg_infos";//转发消息的人员
    public static final String SAVE_LOGIN_INFO = "save_login_info";//缓存当前登录的老师信息
    public static final String domainConfig = "domainConfig";
}

/*
 * Collects route path strings of the form "/group/name". They name screens for video playback,
 * replies, class notices, group and selective sending, quick replies, a web page, the live chat
 * room, complaints and login.
 */
package com.galdalor.common;

public class RoutePath {
    public static final String videoPlayer = "/video/player";//视频播放
    public static final String addReply = "/add/reply";//评语列表
    public static final String classNotice = "/class/notice";//新增【班级通知】
    /**
     * The only path without a comment. Both of its segments are "focus".
     */
    public static final String focusBind = "/focus/focus";
    public static final String selectSending = "/group/sending";//选择班级群发
    public static final String groupSend = "/group/send";//发司群发
    public static final String selectSend = "/select/send";//发布时选择学生
    public static final String selectShare = "/select/share";//作业讲评时选择学生
    public static final String quickReply = "/quick/reply";//快捷回复
    public static final String commonWeb = "/webview/web";//网页
    public static final String liveChatroom = "/live/chatroom";//直播详情聊天室
    public static final String complaintStart = "/complaint/start";//发起投诉
    public static final String complaintProgress = "/complaint/progress";//投诉进度
    public static final String complaintHistory = "/complaint/history";//投诉历史
    public static final String mainLogin = "/main/login";//登录
}

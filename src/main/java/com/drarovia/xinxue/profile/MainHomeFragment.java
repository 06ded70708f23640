/*
 * Shows a portal web page inside the fragment through AgentWeb and works out which URL to load
 * from the shared UserBean singleton. initData either builds the URL from a stored wxUrl, or goes
 * through getUserInfo to get org_id and then getWxUrlData, which picks the matching organisation
 * and hands its URL to init. Each init call destroys the previous AgentWeb and builds a new one
 * with a JavaScript bridge whose chatroom calls act only while the current page shares its host
 * with mNowUrl. mPageUrl is written by the web client when a page starts and read by the bridge,
 * whose methods run on a WebView background thread.
 */
package com.drarovia.xinxue.profile;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdalor.chatroom.utls.LogUtil;
import com.galdalor.common.UrlParams;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.phone.tuicore.component.fragments.BaseFragment;
import com.drarovia.phone.tuicore.util.ToastUtil;
import com.drarovia.phone.tuikit.tuichat.ui.WebViewActivity;
import com.drarovia.phone.tuikit.tuichat.util.RoomUtil;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.bean.OrgInfo;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class MainHomeFragment extends BaseFragment {
    private View mBaseView;
    private FrameLayout mWebContent;
    private TextView mTvNo;
    private boolean isFirst = true;
    private AgentWeb mAgentWeb;
    /**
     * URL last built or loaded; read by refresh, share, clipboard copy and the host comparison in
     * isPortalPage. Null until a URL has been resolved.
     */
    private String mNowUrl;
    /**
     * Set on every page start; volatile because the JavaScript bridge reads it from a different
     * thread.
     */
    private volatile String mPageUrl;

    private ImageView pageTitleRefresh;
    private ImageView pageTitleShare;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.study_fragment,container,false);

        // initView looks up views through mBaseView, so the inflate above must come first.
        initView();

        return mBaseView;
    }

    /**
     * 初始化
     */
    private void initView(){
        mWebContent = mBaseView.findViewById(R.id.web_content);
        mTvNo = mBaseView.findViewById(R.id.tv_no);


        final TextView pageTitle = mBaseView.findViewById(R.id.page_title);
        pageTitle.setText("首页");

        pageTitleRefresh = mBaseView.findViewById(R.id.page_title_refresh);
        pageTitleShare = mBaseView.findViewById(R.id.page_title_share);
        pageTitleShare.setVisibility(View.GONE);



        // Tapping the fallback text reruns the whole URL resolution, including the network steps
        // when no wxUrl is stored.
        mTvNo.setOnClickListener(v -> {
            initData();
        });

        //添加刷新按钮
        pageTitleRefresh.setOnClickListener(v -> {
            // Does nothing until a URL exists, because init returns on an empty or null URL.
            refreshStudy();
        });

        //添加分享按钮
        pageTitleShare.setOnClickListener(v -> {
            openInOther();
        });

        // Runs on every view creation, so recreating the view also reloads the page.
        initData();

    }

    /**
     * 刷新链接
     */
    public void refreshStudy(){
        // Passes mNowUrl itself, so init takes its same-URL path and wipes cache, history and web
        // storage before rebuilding.
        init(mNowUrl);
    }


    //分享链接点击事件
    public void openInOther() {
        if (!TextUtils.isEmpty(mNowUrl)) {
            try {
                // Strips the parameter before leaving the app, e.g.
                // "...?insertmoblie=1&isupdate=1&moblie=android&token=T" becomes
                // "...?insertmoblie=1&isupdate=1&token=T". If no app handles the VIEW intent, the
                // exception message is shown as a toast.
                Uri uri = Uri.parse(mNowUrl.replace("&moblie=android", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showShort("跳转浏览器失败: " + e.getMessage());
            }
        } else {
            ToastUtils.showShort("URL为空");
        }
    }

    /**
     * 初始化 WebView
     */
    public void init(String url){
        // Rebuilds the web view for url. An empty URL is ignored. Reloading the same URL first
        // clears cache, history and all web storage, so a refresh starts without stored page
        // state. The old AgentWeb is destroyed either way.
        if (TextUtils.isEmpty(url)) return;
        if (url.equals(mNowUrl) && mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebCreator().getWebView();
            webView.clearCache(true);
            webView.clearHistory();
            WebStorage.getInstance().deleteAllData();
        }
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onDestroy();
        mNowUrl = url;
            // The new web view fills mWebContent, and a failed main-frame load shows
            // layout_study_error instead of the page.
            mAgentWeb = AgentWeb.with(this)//传入 Activity or Fragment
                .setAgentWebParent(mWebContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) // 传入 AgentWeb 的父控件。
                .useDefaultIndicator(0, 3)//进度条不加
                .setWebViewClient(new MyWebViewClient())
                .setMainFrameErrorView(R.layout.layout_study_error, -1)
                .createAgentWeb()
                .ready()
                .go(url);

        WebView webView = mAgentWeb.getWebCreator().getWebView();
        // Page scripts reach JSInterface as the global object "androids"; the bridge is registered
        // again on every rebuild.
        webView.addJavascriptInterface(new JSInterface(), "androids");
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //允许webview对象被js打开
        webSettings.setJavaScriptEnabled(true);//设置js可用
        webSettings.setSupportZoom(true); // 支持缩放。
        webSettings.setBuiltInZoomControls(true); // 启用内置缩放工具。
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        webSettings.setUseWideViewPort(true);//设置webview推荐使用的窗口
        webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setPluginState(WebSettings.PluginState.ON);
        mAgentWeb.getAgentWebSettings().getWebSettings().setSavePassword(false);
        mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAgentWeb.getAgentWebSettings().getWebSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //兼容模式加载混合内容
        }
        
    }

    //把链接复制到剪切板中
    public void putTextIntoClip(Context context) {
        // Copies mNowUrl unchanged, keeping the "&moblie=android" parameter that openInOther
        // removes.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("simple text copy", mNowUrl));
    }

    /**
     * Returns the name of the running process whose pid matches this one, or "" when no entry
     * matches.
     */
    private String getProcessName(Context context) {

        // 获取进程管理器

        ActivityManager am = (ActivityManager) context

                .getSystemService(Context.ACTIVITY_SERVICE);

        // 获得运行的进程列表

        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

        // 循环遍历进程列表

        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps)

        {

            // 找到需要的进程

            if (proInfo.pid == android.os.Process.myPid()) {

                // 返回该进程的名字

                return proInfo.processName;

            }

        }

        // 获取不到返回空

        return "";

    }


    /**
     * Posts the token, and on success copies only org_id from the returned user data into the
     * singleton before chaining to getWxUrlData with the same isOpenWeb flag.
     */
    private void getUserInfo(boolean isOpenWeb) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", UserBean.getInstance().token);
        UrlParams.postNormalHttpUtils()
                .url(UrlParams.BaseUrl+"user/index/getUserInfo")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                        ToastUtils.showShort("获取用户信息失败 : " +e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d("##### StringCallback =" + response);
                            JSONObject resultObj = new JSONObject(response);
                            // optString turns a numeric code into text, so both 200 and "200" in
                            // the JSON count as success.
                            if ("200".equals(resultObj.optString("code"))) {
                                //返回成功数据
                                UserBean userBean = new Gson().fromJson(resultObj.optString("data"), UserBean.class);
                                UserBean.getInstance().setOrgId(userBean.org_id);
                                //判断用户的 org_id
                                getWxUrlData(isOpenWeb);
                            } else {
                                ToastUtil.toastShortMessage(resultObj.optString("message"));
                            }
                        } catch (Exception e) {
                            ToastUtil.toastShortMessage("获取用户信息失败 : " + e.getMessage());
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }

                    }
                });
    }

    private void initData() {
        String wxUrl = UserBean.getInstance().wxUrl;
        // An empty token only raises a toast; loading still goes ahead with it.
        if (UserBean.getInstance().token.isEmpty()){
            ToastUtils.showShort("token为空"+UserBean.getInstance().org_id);
        }
        // Accepts both http and https, since both start with "http".
        if (!TextUtils.isEmpty(wxUrl) && wxUrl.startsWith("http")) {

            init(wxUrl + "/insertmoblie/#/?insertmoblie=1&isupdate=1&moblie=android&token=" + UserBean.getInstance().token + "&orgId=" + UserBean.getInstance().org_id);
        }else {
            // Without an org_id the organisation cannot be matched, so the user info has to be
            // fetched first.
            if (TextUtils.isEmpty(UserBean.getInstance().org_id)){
                getUserInfo(false);
            }else {
                getWxUrlData(false);
            }
        }
    }

    /**
     * Saves the singleton as JSON under "userBean" in SharedPreferences before asking for the
     * organisation list. Unlike getUserInfo, this request uses the GET helper.
     */
    private void getWxUrlData(boolean isOpenWeb) {
        String json = GsonUtils.toJson(UserBean.getInstance());
        SPUtils.getInstance().put("userBean", json);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserBean.getInstance().token);
        UrlParams.getNormalHttpUtils()
                .url(UrlParams.BaseUrl + "user/app/myOrgList")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.d("##### StringCallback =" + e.getMessage());
                        ToastUtils.showShort("获取机构信息失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            LogUtils.d("##### StringCallback =" + response);
                            JSONObject resultObj = new JSONObject(response);
                            if ("200".equals(resultObj.optString("code"))) {
                                //返回成功数据
                                Gson gson = new Gson();
                                List<OrgInfo> orgInfos = gson.fromJson(resultObj.optString("data"), new TypeToken<ArrayList<OrgInfo>>() {
                                }.getType());
                                // The first organisation whose org_id equals the user's wins, and
                                // the return ends the search.
                                String org_id = UserBean.getInstance().org_id;
                                for (OrgInfo orgInfo : orgInfos) {
                                    if (org_id.equals(orgInfo.org_id)) {
                                        // Places token before moblie, unlike initData. A URL built
                                        // for the same organisation therefore differs as a string
                                        // from the initData form, and init does not treat the two
                                        // as a reload.
                                        mNowUrl = orgInfo.wxUrl + "/insertmoblie/#/?insertmoblie=1&isupdate=1&token=" + UserBean.getInstance().token + "&moblie=android&orgId=" + UserBean.getInstance().org_id;
                                        // Every call in this class passes false, so the page opens
                                        // in this fragment. With true, the URL would open in
                                        // WebViewActivity without the moblie parameter.
                                        if (isOpenWeb) {
                                            WebViewActivity.start(getActivity(), mNowUrl.replace("&moblie=android", ""), "学习");
                                        } else {
                                            // mNowUrl was just set to this value, so if a web view
                                            // already exists, init clears its cache, history and
                                            // storage first.
                                            init(mNowUrl);
                                        }
                                        return;
                                    }
                                }

                                //没有请求到相应的门户地址
                                ToastUtil.toastShortMessage("未匹配到机构信息");
                            } else {
                                //没有请求成功，返回错误
                                ToastUtil.toastShortMessage("获取机构信息失败: " + resultObj.optString("message"));
                            }
                        } catch (Exception e) {
                            ToastUtil.toastShortMessage("获取机构信息失败 : " + e.getMessage());
                            LogUtils.e("### StringCallback =" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 返回键点击
     */
    public void onBackClick(){
        //无法后退时关闭页面
        if (mAgentWeb != null) {
            // back() steps back through web history first; the host activity is finished only when
            // there is no history left. Without an AgentWeb, nothing happens.
            if (!mAgentWeb.back()) {
                getActivity().finish();
            }
        }
    }

    private boolean isPortalPage() {
        String pageUrl = mPageUrl;
        String baseUrl = mNowUrl;
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(baseUrl)) return false;
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        String scheme = page.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost());
    }

    private class JSInterface {

        /**
         * 进入普通聊天室
         */
        @JavascriptInterface
        public void goNativeChatroom(String url) {
            // The request is dropped unless isPortalPage holds for the page currently loading.
            if (!isPortalPage()) return;
            //直接进入聊天室
            LogUtil.d("", "JavascriptInterface goNativeChatroom" + url);
            RoomUtil.goRoomWithUrlNoWeb(url, getActivity());
        }

        /**
         * 进入聊天室
         */
        @JavascriptInterface
        public void goNativeFakeChatroom(String url) {
            if (!isPortalPage()) return;
            //直接进入聊天室
            LogUtil.d("", "JavascriptInterface goNativeFakeChatroom" + url);
            // Same host check and same RoomUtil call as goNativeChatroom, so both names behave the
            // same.
            RoomUtil.goRoomWithUrlNoWeb(url, getActivity());

        }

        @JavascriptInterface
        public void goInteractionChatroom(String url) {
            // Only logs; it makes no host check and takes no action.
            LogUtil.d("", "JavascriptInterface goInteractionChatroom" + url);
        }
    }


    /**
     *  Webview 客户端
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 未知错误：-1，不提示
            if (error.getErrorCode() != ERROR_UNKNOWN) {
                try {
                    // The toast has the form "code==description".
                    ToastUtils.showShort(error.getErrorCode() + "==" + error.getDescription());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so a page with a certificate problem does not
            // load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before super so the bridge checks the new page from the moment it starts
            // loading.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            // WebStorage is one instance for the whole app, so this clears stored data for every
            // origin, not only this page's.
            WebStorage.getInstance().deleteAllData();
            mAgentWeb.getWebLifeCycle().onDestroy();
        }

    }
}

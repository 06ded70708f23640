/*
 * Sets up app-wide libraries at process start, then restores the saved environment setting and the
 * logged-in user, falling back to an empty UserBean when nothing is saved.
 */
package com.drarovia.xinxue;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.phone.tuikit.tuichat.TUIChatService;
import com.galdalor.common.Params;
import com.galdalor.common.UrlParams;
import com.galdalor.common.utils.PreviewImageLoader;
import com.google.gson.Gson;
import com.previewlibrary.ZoomMediaLoader;

public class XinXueApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because TUIConfig, ToastUtil and others fetch the app through Utils.getApp().
        Utils.init(this);
        ARouter.init(this);
        //测试或正式环境，默认正式
        UrlParams.setDebugOrRelease(SPUtils.getInstance().getInt(Params.Debug_Or_Release, 2));
        // Stores the application context for chat code that needs one without an activity.
        TUIChatService.init(this);
        //图片预览的加载器
        ZoomMediaLoader.getInstance().init(new PreviewImageLoader());
        //恢复保存的登录用户
        UserBean.setInstance(new Gson().fromJson(SPUtils.getInstance().getString("userBean"), UserBean.class));
    }
}

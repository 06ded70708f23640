/*
 * Offers a confirm dialog and a direct launcher for the app whose package is WECHAT_PACKAGE.
 */
package com.drarovia.xinxue.focus;

import android.app.Activity;
import android.content.Intent;

import com.drarovia.phone.tuicore.component.dialog.TUIKitDialog;
import com.drarovia.phone.tuicore.util.ToastUtil;

/**
 * 绑定公众号：打开微信
 */
public class JumpWechatUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void showBindDialog(Activity activity) {
        // The negative button has no listener, so it only closes the dialog; because it is
        // inserted later, it sits left of the positive one.
        new TUIKitDialog(activity).builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("绑定微信公众号\n打开微信，搜索并关注学校公众号，按提示完成绑定后即可接收通知")
                .setDialogWidth(0.75f)
                .setPositiveButton("去微信绑定", v -> openWechat(activity))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void openWechat(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // A null launch intent means the package is not installed or has no launcher entry, so a
        // toast is shown instead of starting it.
        if (intent == null) {
            ToastUtil.toastShortMessage("未安装微信");
            return;
        }
        activity.startActivity(intent);
    }
}

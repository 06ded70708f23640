/*
 * Permission helper that checks every requested permission and calls back at once when all of them
 * are granted. Otherwise it shows the reason as a long toast and asks for the permissions through
 * RxPermissions.
 */
package com.drarovia.xinxue.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.drarovia.phone.tuicore.util.ToastUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class Utils {

    public interface PermissionCallback {
        void onGranted(boolean granted);
    }

    /**
     * 有权限时直接回调；没有时先说明原因再申请，同意后回调
     */
    public static void handlePermission(Activity activity, String reason, PermissionCallback callback, String... permissions) {
        // Starts as true and ANDs in each result, so one missing permission makes the whole set
        // ungranted. An empty list counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(true);
            return;
        }
        ToastUtil.toastLongMessage(reason);
        // The activity must be a FragmentActivity or the cast throws. RxPermissions emits one
        // combined result, and the callback fires only when it is true, so a refusal produces no
        // call.
        new RxPermissions((FragmentActivity) activity).request(permissions).subscribe(result -> {
            if (result) callback.onGranted(true);
        });
    }
}

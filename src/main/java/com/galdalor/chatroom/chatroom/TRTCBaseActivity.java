/*
 * Abstract base activity; subclasses implement onPermissionGranted as their setup hook.
 */
package com.galdalor.chatroom.chatroom;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 直播间的基类：权限通过后子类初始化
 */
public abstract class TRTCBaseActivity extends AppCompatActivity {

    protected abstract void onPermissionGranted();
}

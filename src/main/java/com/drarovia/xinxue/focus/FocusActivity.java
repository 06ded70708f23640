/*
 * Screen reached through the focusBind route; it shows a fixed layout whose button opens the app
 * that JumpWechatUtils launches.
 */
package com.drarovia.xinxue.focus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drarovia.xinxue.R;
import com.galdalor.common.RoutePath;

/**
 * 已绑定公众号
 */
@Route(path = RoutePath.focusBind)
public class FocusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        // Opening is delegated, so a missing app shows a toast instead of failing.
        findViewById(R.id.bt_open_wechat).setOnClickListener(v -> JumpWechatUtils.openWechat(this));
    }
}

/*
 * Hosts two bottom tabs, home and profile, by swapping one container between two fragment
 * instances that are created once in onCreate. Entry is guarded: without a token in UserBean the
 * activity routes to the login screen and finishes before any view is set up. Back presses on the
 * home tab go to that fragment rather than closing the activity.
 */
package com.drarovia.xinxue.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.xinxue.R;
import com.drarovia.xinxue.profile.MainHomeFragment;
import com.drarovia.xinxue.profile.ProfileFragment;
import com.galdalor.common.RoutePath;

/**
 * 首页：底部栏切换首页和我的
 */
public class MainActivity extends AppCompatActivity {
    private MainHomeFragment mHomeFragment;
    private ProfileFragment mProfileFragment;
    private TextView mTabHome;
    private TextView mTabProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //未登录时去登录
        if (TextUtils.isEmpty(UserBean.getInstance().token)) {
            ARouter.getInstance().build(RoutePath.mainLogin).navigation(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        mTabHome = findViewById(R.id.tab_home);
        mTabProfile = findViewById(R.id.tab_profile);
        mHomeFragment = new MainHomeFragment();
        mProfileFragment = new ProfileFragment();
        mTabHome.setOnClickListener(v -> showTab(mHomeFragment, mTabHome));
        mTabProfile.setOnClickListener(v -> showTab(mProfileFragment, mTabProfile));
        // The home tab is shown first so that the container and the tab colours agree from the
        // start.
        showTab(mHomeFragment, mTabHome);
    }

    /**
     * replace removes whatever fragment is in main_content, and commitNow applies that
     * synchronously before the colours change. The clicked tab, found by identity comparison, gets
     * #3073F4 and the other tab gets #303943.
     */
    private void showTab(Fragment fragment, TextView tab) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitNow();
        mTabHome.setTextColor(tab == mTabHome ? Color.parseColor("#3073F4") : Color.parseColor("#303943"));
        mTabProfile.setTextColor(tab == mTabProfile ? Color.parseColor("#3073F4") : Color.parseColor("#303943"));
    }

    @Override
    public void onBackPressed() {
        // While home is visible, back goes to its onBackClick. On the profile tab the default back
        // behaviour applies.
        if (mHomeFragment.isVisible()) {
            mHomeFragment.onBackClick();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Hosts a single MainHomeFragment in fl_common. commitNow makes sure the fragment is attached by
 * the time onCreate returns.
 */
package com.drarovia.xinxue.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovia.xinxue.R;
import com.drarovia.xinxue.profile.MainHomeFragment;

/**
 * 作业：门户页面
 */
public class CommonActivity extends AppCompatActivity {
    private MainHomeFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        mFragment = new MainHomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_common, mFragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // Every back press goes to the fragment's onBackClick and super is never called, so
        // leaving this screen depends on that method.
        mFragment.onBackClick();
    }
}

/*
 * Header view for the profile tab. It inflates its own layout into itself and fills the nickname
 * and the avatar once, from UserBean.getInstance(), in the constructor, so it shows the user as
 * they were when the view was built.
 */
package com.drarovia.xinxue.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarovia.phone.tuicore.UserBean;
import com.drarovia.xinxue.R;

/**
 * 我的页面头部：头像、昵称，头像左边的红色提示
 */
public class ProfileLayout extends LinearLayout {

    public ProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.profile_layout, this);
        ((TextView) findViewById(R.id.tv_profile_nick)).setText(UserBean.getInstance().nick_name);
        // circleCrop makes Glide draw the avatar as a circle.
        Glide.with(context).load(UserBean.getInstance().icon).circleCrop().into((ImageView) findViewById(R.id.iv_profile_avatar));
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE for the red hint.
     */
    public void setRedVisible(int visibility) {
        findViewById(R.id.tv_red_hint).setVisibility(visibility);
    }
}

/*
 * ViewPager whose swipe paging stays off until setScroll(true). Code can still change pages with
 * setCurrentItem.
 */
package com.galdalor.chatroom.chatroom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 只有 setScroll(true) 时可以滑动
 */
public class NoScrollViewPager extends ViewPager {
    private boolean mScroll;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While scrolling is disabled, both touch paths return false, so the pager neither takes
        // touches from its children nor pages on a swipe.
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}

/*
 * Single-line text view that scrolls as a marquee after setScroll(true) and is ellipsized at the
 * end otherwise.
 */
package com.galdalor.chatroom.chatroom.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 公告：setScroll(true) 时跑马灯滚动
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean mScroll;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
        setEllipsize(scroll ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A limit of -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        setSelected(scroll);
    }

    /**
     * Android runs a marquee only on a focused or selected view. Reporting focus while scrolling
     * keeps the marquee moving after real focus moves elsewhere.
     */
    @Override
    public boolean isFocused() {
        return mScroll || super.isFocused();
    }
}

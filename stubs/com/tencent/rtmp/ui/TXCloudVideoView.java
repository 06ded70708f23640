/*
 * Stand-in for the LiteAV SDK's video view (com.tencent.rtmp.ui): a plain FrameLayout that the
 * player and the RTC stand-ins render into (no media).
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Base click listener that forwards a click to onThrottledClick only when at least 500 ms of
 * elapsedRealtime have passed since the last forwarded click; dropped clicks do not reset the
 * timer.
 */
package com.galdalor.common.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上次点击不足 500 毫秒的点击被忽略
 */
public abstract class OnThrottledClickListener implements View.OnClickListener {
    private static final long INTERVAL = 500;
    /**
     * Starting at -INTERVAL lets the first click through even when elapsedRealtime is below 500.
     */
    private long mLastClick = -INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick < INTERVAL) return;
        mLastClick = now;
        onThrottledClick(v);
    }

    public abstract void onThrottledClick(View v);
}

/*
 * Click listener that forwards to onThrottledClick at most once per second; lastClickTime is
 * static, so the window is shared by every instance and a click on one listener also blocks clicks
 * on the others.
 */
package com.valsaro.inputmethod.setting.view.base;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class ThrottleClickListener implements View.OnClickListener {
    private static long lastClickTime;

    public abstract void onThrottledClick();

    @Override
    public void onClick(View v) {
        // 1 秒内的重复点击被忽略
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            Log.d("ThrottleClickListener", "onClick: too frequent click, ignore");
            return;
        }
        lastClickTime = now;
        onThrottledClick();
    }
}

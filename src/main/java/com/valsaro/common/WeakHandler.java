/*
 * Delivers main-thread messages to a weakly held callback, so pending messages never keep that
 * callback reachable.
 */
package com.valsaro.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class WeakHandler extends Handler {
    private WeakReference<Callback> target;

    public static interface Callback {
        public void handleMessage(Message message);
    }

    public WeakHandler(Callback target) {
        // Bound to the main looper whichever thread constructs the handler.
        super(Looper.getMainLooper());
        this.target = new WeakReference<WeakHandler.Callback>(target);
    }


    @Override
    public final void handleMessage(Message msg) {
        // Null once the callback is collected, and the message is then dropped.
        WeakHandler.Callback callback = target.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}

/*
 * Makes the main thread throw a given RuntimeException by posting it to the front of the main
 * looper's queue, where handleMessage throws it.
 */
package com.valsaro.inputmethod.service.assist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Rethrows a posted exception on the main thread.
 */
public final class CrashRethrower {

    private static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 0) {
                // rethrow exception
                throw (RuntimeException) msg.obj;
            }
        }
    };

    public static void postCrash(RuntimeException e) {
        // While one crash is still queued, later ones are dropped.
        if (!handler.hasMessages(0)) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(0, e));
        }
    }

}

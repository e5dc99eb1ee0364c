package com.valsaro.inputmethod.service.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.inputmethod.service.decoder.callback.CharMatcher;

import java.lang.ref.WeakReference;

/**
 * Waits for external storage to mount, then has the CharMatcher load its class dictionaries and
 * unregisters its receiver.
 */
final class MediaRetryHelper {
    RetryHandler handler;
    volatile boolean receiverRegistered;
    BroadcastReceiver receiver;
    boolean pendingRetry;
    Context context;

    private CharMatcher inputHost;

    public MediaRetryHelper(CharMatcher charMatcher, Context context) {
        this.receiver = null;
        this.inputHost = charMatcher;
        this.context = context;
    }

    /**
     * With storage already mounted the dictionaries load at once; otherwise the retry polling and
     * the mount receiver call startRetry later.
     */
    final void init() {
        if (!pendingRetry) {
            startRetry();
        }
    }

    /**
     * Notifies the host first, then releases the receiver.
     */
    final void startRetry() {
        inputHost.clearCache();
        stopRetry();
    }

    /**
     * The flag guards against double unregistration. IllegalArgumentException from an already
     * removed receiver is ignored, and the flag is cleared either way.
     */
    final void stopRetry() {
        if (receiver != null && receiverRegistered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            receiverRegistered = false;
        }
    }

    static final class RetryHandler extends Handler {
        /**
         * Weak, so queued delayed messages do not keep the helper alive.
         */
        private WeakReference<MediaRetryHelper> owner;
        int retryCount;

        public RetryHandler(MediaRetryHelper mediaRetryHelper) {
            this.owner = new WeakReference<>(mediaRetryHelper);
            this.retryCount = 0;
        }

        @Override
        public final void handleMessage(Message msg) {
            MediaRetryHelper helper = this.owner.get();
            if (helper != null && msg.what == 2) {
                // Polls external storage up to five times, ten seconds apart.
                if (this.retryCount >= 5 || !helper.pendingRetry) {
                    helper.stopRetry();
                    return;
                }
                // Checks run at about 0, 10, 20, 30 and 40 s; the message at 50 s finds retryCount
                // at 5 and stops.
                this.retryCount++;
                helper.pendingRetry = !StorageUtils.isExternalStorageMounted();
                if (helper.pendingRetry) {
                    sendEmptyMessageDelayed(2, 10000);
                } else {
                    helper.startRetry();
                }
            }
        }
    }
}

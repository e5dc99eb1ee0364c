/*
 * Restarts the storage poll when media mounts during a pending retry: queued delayed retries are
 * removed, the retry count is reset and an immediate retry is sent.
 */
package com.valsaro.inputmethod.service.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaMountReceiver extends BroadcastReceiver {
    final MediaRetryHelper helper;

    MediaMountReceiver(MediaRetryHelper mediaRetryHelper) {
        this.helper = mediaRetryHelper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED") && this.helper.pendingRetry) {
            this.helper.handler.removeMessages(2);
            // A count of zero gives the restarted poll its full set of five attempts.
            this.helper.handler.retryCount = 0;
            this.helper.handler.sendEmptyMessage(2);
        }
    }
}

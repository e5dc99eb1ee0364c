/*
 * Receives messages, as forwarded by WeakMessageHandler on the main thread.
 */
package com.valsaro.common.thread.util;

import android.os.Message;

public interface MessageListener {
    public void onMessage(Message msg);
}

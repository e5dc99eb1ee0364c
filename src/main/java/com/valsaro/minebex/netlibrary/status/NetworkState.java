/*
 * A process-wide singleton holding an int network type code. NetWorkChangeReceiver writes it (1 or
 * 10, leaving 11 and 12 in place), and synchronized accessors let any thread read the latest
 * value.
 */
package com.valsaro.minebex.netlibrary.status;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkState {
    private static NetworkState instance = new NetworkState();
    private boolean enabled;
    private AtomicInteger counter;
    private AtomicBoolean ready;

    private NetworkState() {
        this.enabled = false;
        this.counter = new AtomicInteger(0);
        this.ready = new AtomicBoolean(true);
    }

    public static NetworkState getInstance() {
        return instance;
    }

    /**
     * Starts at 0 until the first write; only the two synchronized methods below touch it.
     */
    private int networkType;

    public final synchronized void setNetworkType(int type) {
        networkType = type;
    }

    public final synchronized int getNetworkType() {
        return networkType;
    }
}

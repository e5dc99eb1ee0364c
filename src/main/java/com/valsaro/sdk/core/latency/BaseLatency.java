package com.valsaro.sdk.core.latency;

/**
 * A way of measuring how long an IP address takes to answer.
 */
public abstract class BaseLatency {

    /**
     * Whether the measure is a TCP connection.
     */
    public abstract boolean isTcp();

    /**
     * The weight of this measure when several are combined.
     */
    public abstract int getWeight();

    /**
     * Milliseconds the address took to answer, or -1 when it did not.
     */
    public abstract int measure(String ip);
}

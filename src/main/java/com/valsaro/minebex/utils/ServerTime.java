/*
 * Gives the current time on the server's clock by adding an offset, kept in seconds, to the device
 * clock in milliseconds.
 */
package com.valsaro.minebex.utils;

public final class ServerTime {
    private static long serverTimeOffset = 0;
    private static int syncState = -1;

    public static long currentServerTime() {
        return System.currentTimeMillis() + serverTimeOffset * 1000;
    }
}

/*
 * A single eagerly created instance carries the flag that makes click reporting show its data in a
 * Toast.
 */
package com.valsaro.minebex.autodata;

public final class DebugSwitch {
    /**
     * Package-private and false by default; ViewBindHelper.reportClick reads it after each report
     * to decide whether to show the Toast.
     */
    boolean debugEnabled;
    static DebugSwitch instance = new DebugSwitch();

    private DebugSwitch() {
    }
}

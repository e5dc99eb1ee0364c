/*
 * Collects initialization and skin events as newline-terminated entries in one static buffer,
 * appending under a shared lock so that calls from different threads never interleave within an
 * entry.
 */
package com.valsaro.inputmethod.diagnostics;

/**
 * In-memory log of IME initialization and skin state.
 */
public final class ImeLog {
    private static StringBuilder log = new StringBuilder();
    private static Object lock = new Object();

    public static void logInit() {
        synchronized (lock) {
            log.append("IMEManager Init");
            log.append("\n");

        }
    }

    /**
     * For example, `("s1", true)` appends "Init! Skin ID:s1" followed by a newline, and `false`
     * gives "Enable! " instead of "Init! ".
     */
    public static void logSkinState(String skinId, boolean init) {
        synchronized (lock) {
            if(init){
                log.append("Init! ");
            }else {
                log.append("Enable! ");
            }
            log.append("Skin ID");
            log.append(":");
            log.append(skinId);
            log.append("\n");

        }
    }
}

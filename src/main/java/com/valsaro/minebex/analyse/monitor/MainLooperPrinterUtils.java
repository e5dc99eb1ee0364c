/*
 * Hooks the main looper's message logging so that each message dispatch starts the stall timer and
 * each finished message cancels it. Calling start replaces any printer already set on the main
 * looper.
 */
package com.valsaro.minebex.analyse.monitor;

import android.os.Looper;
import android.util.Printer;

public class MainLooperPrinterUtils {

    private MainLooperPrinterUtils() {
    }

    public static void start() {
        Looper.getMainLooper().setMessageLogging(new Printer() {

            private static final String START = ">>>>> Dispatching";
            private static final String END = "<<<<< Finished";

            @Override
            public final void println(final String line) {
                // Looper logs these prefixes before and after each message. Lines matching neither
                // prefix are ignored.
                if (line.startsWith(START)) {
                    CartonMonitor.getInstance().startMonitor();
                }
                if (line.startsWith(END)) {
                    CartonMonitor.getInstance().removeMonitor();
                }
            }
        });
    }
}

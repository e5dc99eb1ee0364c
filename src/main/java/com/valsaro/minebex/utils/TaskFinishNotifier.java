package com.valsaro.minebex.utils;

/**
 * Tells threads waiting on it that the background config fetch has finished.
 */
public final class TaskFinishNotifier {

    private static final Object LOCK = new Object();
    private static boolean finished;

    private TaskFinishNotifier() {
    }

    public static void notifyFinished() {
        synchronized (LOCK) {
            finished = true;
            LOCK.notifyAll();
        }
    }
}

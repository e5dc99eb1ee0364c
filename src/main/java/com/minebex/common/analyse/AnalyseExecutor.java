/*
 * Runs tasks one at a time on a single background HandlerThread named "analyse", shared
 * process-wide through one eager instance. post wraps each task so that a throw from it is printed
 * rather than passed up into the looper thread. Analytics uses it to delete uploaded rows and to
 * run queued uploads off the main thread.
 */
package com.minebex.common.analyse;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class AnalyseExecutor {

    /**
     * The instance is created when the class loads, and its constructor starts the thread, so
     * getLooper in getHandler has a running thread to wait on.
     */
    private static final AnalyseExecutor instance = new AnalyseExecutor();
    private final HandlerThread thread;
    private Handler handler;

    private AnalyseExecutor() {
        thread = new HandlerThread("analyse", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    public static AnalyseExecutor getInstance() {
        return instance;
    }

    /**
     * The Handler is built lazily on first post. Synchronization keeps concurrent first callers
     * from each creating one.
     */
    private synchronized Handler getHandler() {
        if (null == handler) {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * 在analyse线程中执行任务
     */
    public synchronized void post(Runnable runnable) {
        getHandler().post(new SafeRunnable(runnable));
    }

    /**
     * Catches Throwable, including errors, and prints it, so a failing task does not stop the
     * tasks posted after it.
     */
    static final class SafeRunnable implements Runnable {

        private final Runnable task;

        SafeRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public final void run() {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}

/*
 * Runs Runnables in the background on a shared pool that is built the first time getInstance is
 * called. Until then, execute starts a new thread for each command, so the pool only takes effect
 * after getInstance has run.
 */
package com.valsaro.util.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncExecutor {

    private static AsyncExecutor singleton = null;

    private static ExecutorService executor = null;

    private final static Object synObj = new Object();

    public static AsyncExecutor getInstance() {

        // Double-checked locking ensures that only one thread creates the singleton and the pool.
        if (singleton == null)
            synchronized (synObj) {
                if (singleton == null) {

                    singleton = new AsyncExecutor();

                    // The queue holds no tasks, so each task needs an idle or new thread. Up to
                    // 100 threads can run, and extras above one exit after 120 s idle. Once 100
                    // are busy, further tasks are dropped silently.
                    executor = new ThreadPoolExecutor(1, 100, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                            new PoolThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

                }
            }
        return singleton;
    }

    public static void execute(Runnable command) {
        ExecutorService executor = AsyncExecutor.executor;
        if (executor != null) {
            executor.execute(command);
        } else {
            Thread thread = new Thread(command);
            thread.start();
        }
    }

    /**
     * The default thread factory
     */
    static final class PoolThreadFactory implements ThreadFactory {

        /**
         * Shared by all factories, so each new factory gets the next pool number in its thread
         * names.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        PoolThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public final Thread newThread(Runnable r) {
            // Names follow "pool-N-thread-M". A stack size of 0 requests the platform default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // Threads are made non-daemon with normal priority, whatever the creating thread's
            // settings.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}

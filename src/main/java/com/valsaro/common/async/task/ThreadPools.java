/*
 * Keeps lazily created, process-wide executors and handler threads. Background work goes to the
 * bounded pool, and tasks it rejects are passed on to the cached pool; both pools take their
 * threads from the same numbered factory. Handler threads are kept per instance id and replaced
 * when dead. Creation synchronizes on the class, so each pool is built once.
 */
package com.valsaro.common.async.task;

import android.os.HandlerThread;
import android.util.SparseArray;

import com.valsaro.common.util.log.DebugLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pools and handler threads.
 */
public final class ThreadPools
{

    private static Executor boundedExecutor, cachedExecutor;

    private static final ThreadFactory threadFactory = new ThreadFactory()
    {

        // Numbering is shared by both pools and starts at 1.
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, "iFlyIME #" + threadCounter.getAndIncrement());
        }
    };

    private static final RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler()
    {
        @Override
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            if (DebugLog.isEnabled())
                DebugLog.warn("ThreadPool", "rejectedExecution, execute in cached executor");

            // Runs the rejected task on the cached pool instead of dropping it.
            ThreadPools.getCachedExecutor().execute(r);
        }

    };

    private static SparseArray<HandlerThread> handlerThreads;

    /**
     * 后台耗时任务统一使用这个。必须支持并发。
     */
    public synchronized static Executor getBoundedExecutor()
    {
        if (boundedExecutor == null)
        {
            // With 4 cores, tasks 1-4 start core threads, 5-12 fill the queue of 8, and 13-16 add
            // threads up to 8. If none has finished, a 17th is rejected to the cached pool.
            // Threads above the core count end after 5 idle seconds.
            int corePoolSize = Math.min(Runtime.getRuntime().availableProcessors(), 4);
            int maxPoolSize = 8;
            boundedExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 5000, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(maxPoolSize), threadFactory, rejectionHandler);

        }
        return boundedExecutor;
    }

    /**
     * 获取一个HandlerThread。同一个 instanceId 的线程仍存活时直接复用，否则新建并启动。
     * 
     * @param instanceId 线程的标识
     * @param threadName 新建线程时使用的线程名
     * @param priority 新建线程时使用的优先级
     */
    public static HandlerThread getHandlerThread(int instanceId, String threadName, int priority)
    {
        return obtainHandlerThread(instanceId, threadName, priority);
    }

    private synchronized static HandlerThread obtainHandlerThread(int instanceId, String threadName, int priority)
    {
        if (handlerThreads == null)
            handlerThreads = new SparseArray<HandlerThread>();

        HandlerThread thread = handlerThreads.get(instanceId);
        // A dead thread for this id is replaced; threadName and priority matter only when a new
        // thread is created.
        if (thread == null || !thread.isAlive())
        {
            thread = new HandlerThread(threadName, priority);
            thread.start();
            handlerThreads.put(instanceId, thread);
        }
        return thread;
    }

    /**
     * 这里使用不限制线程数的线程池。
     */
    public synchronized static Executor getCachedExecutor()
    {
        if (cachedExecutor == null)
        {
            // With no core threads and a SynchronousQueue, each task takes an idle thread or gets
            // a new one, and idle threads end after 10 seconds.
            int corePoolSize = 0;
            int maxPoolSize = Integer.MAX_VALUE;
            cachedExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10000, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(), threadFactory);
        }
        return cachedExecutor;
    }
}

/*
 * Runs Runnables on the executor from ThreadPools.getBoundedExecutor, either directly or through a
 * dispatcher thread. The dispatcher keeps tasks of the same PanelType strictly serial while
 * letting different panel types run concurrently. executeWithPriority lazily starts a single
 * DispatchThread, which takes tasks from a priority queue ordered by submission number. It hands
 * each task to a per-panel SerialExecutor, which starts the next queued task only after the
 * previous one finishes.
 */
package com.valsaro.common.thread;

import com.valsaro.common.async.task.ThreadPools;
import com.valsaro.common.thread.util.PanelType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 线程管理类，提供了两种线程执行方式，第一种是带优先级的线程，第二种是不带优先级的普通线程
 */
public final class TaskRunner {

    private static DispatchThread dispatcher;

    /**
     * 带优先级的线程管理，底层使用PriorityBlockingQueue维护队列，对于PanelType不同的任务，可以并发执行，而不会造成阻塞，
     * 对于PanelType相同的任务，则按顺序执行，不存在并发问题。
     *
     * @param runnable 一个任务
     * @param panelType 面板类型
     */
    public static synchronized void executeWithPriority(Runnable runnable, PanelType panelType) {
        // The dispatcher is created and started on the first call only; the static synchronized
        // method prevents two threads from starting two dispatchers.
        if (dispatcher == null) {
            dispatcher = new DispatchThread(ThreadPools.getBoundedExecutor());
            dispatcher.start();
        }

        dispatcher.enqueue(panelType, runnable);
    }

    /**
     * Plain execution bypasses the dispatcher, so these tasks get no ordering relative to panel
     * tasks.
     */
    public static void execute(Runnable runnable) {
        ThreadPools.getBoundedExecutor().execute(runnable);
    }

    final static class PrioritizedTask implements Comparable {
        /**
         * 面板类型 相同的面板顺序执行，不同面板并发执行
         */
        public PanelType type;
        /**
         * 任务
         */
        public Runnable task;
        /**
         * 优先级
         */
        public int priority;

        public PrioritizedTask(PanelType type, Runnable task, int priority) {
            this.type = type;
            this.task = task;
            this.priority = priority;
        }

        @Override
        public int compareTo(Object o) {
            PrioritizedTask another = (PrioritizedTask) o;
            // Lower values are taken first; with priorities 0 and 1, compareTo returns -1 for 0,
            // so the earlier submission runs first.
            return priority - another.priority;
        }
    }

    /**
     * 按顺序逐个执行提交的任务，当前没有任务执行时直接执行
     */
    final static class SerialExecutor implements Executor {
        private final Queue<Runnable> tasks = new LinkedList<>();
        private Runnable active;
        private Executor executor;

        public SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        /**
         * Polling sets active to null when the queue is empty, which lets the next execute call
         * start its task immediately.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }

        /**
         * 如果一个任务正在执行，则把等待执行的任务放置到队列尾部
         *
         * @param runnable 等待被执行的任务，任务执行完成后会从被管理的队列中出列
         */
        public synchronized void execute(final Runnable runnable) {
            tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        // Running scheduleNext in finally means a task that throws still releases
                        // the next queued task.
                        scheduleNext();
                    }
                }
            });

            // Only start when idle; otherwise the wrapper of the running task will pick this one
            // up.
            if (active == null) {
                scheduleNext();
            }
        }
    }

    final static class DispatchThread extends Thread {
        private Executor executor;

        private volatile boolean quit = false;
        /**
         * 每种面板类型对应的串行执行器
         */
        private Map<PanelType, SerialExecutor> executors = new HashMap<PanelType, SerialExecutor>();
        private final BlockingQueue<PrioritizedTask> queue;
        /**
         * Used as the priority, this counter makes the queue order equal to submission order.
         */
        private int sequence = 0;

        public DispatchThread(Executor executor) {
            this.executor = executor;
            queue = new PriorityBlockingQueue<PrioritizedTask>();
        }

        public synchronized final void enqueue(PanelType panelType, Runnable runnable) {
            queue.add(new PrioritizedTask(panelType, runnable, sequence++));
        }

        @Override
        public final void run() {
            while (true) {
                PrioritizedTask nextTask;
                try {
                    // take blocks until a task arrives; an interrupt ends the loop only if quit is
                    // set, and otherwise waiting resumes.
                    nextTask = queue.take();
                } catch (InterruptedException e) {
                    if (quit) return;
                    continue;
                }

                if(nextTask.task != null) {
                    PanelType panelType = nextTask.type;
                    // Serial executors are created lazily, one per panel type, and the map is
                    // touched only by this thread.
                    if (executors.containsKey(panelType) == false) {
                        executors.put(panelType, new SerialExecutor(executor));
                    }

                    // The dispatcher hands the task off without waiting, so it can dispatch other
                    // panel types at once.
                    executors.get(panelType).execute(nextTask.task);
                }
            }
        }
    }
}

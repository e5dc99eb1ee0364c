/*
 * Singleton that keeps named repeating tasks in a public map and runs them on one Handler, driven
 * by EventBus. A StopAllEvent removes each task's pending action and its repeat loop. A
 * StartAllEvent runs tasks that are overdue at once and starts a loop that repeats each action
 * every interval. Both events arrive on the main thread, so the map and task fields are changed
 * there.
 */
package com.valsaro.minebex.utils;

import android.os.Handler;
import android.os.Message;

import com.valsaro.minebex.event.StartAllEvent;
import com.valsaro.minebex.event.StopAllEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RepeatTaskManager {

    public boolean running = false;

    private static RepeatTaskManager instance;

    public Map<String, RepeatTask> tasks = new HashMap<String, RepeatTask>();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, and
     * every task action is posted to that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message paramMessage) {
            super.handleMessage(paramMessage);
        }

    };

    private RepeatTaskManager() {
        // Registers during construction, so the singleton gets start and stop events as soon as
        // getInstance first creates it.
        EventBus.getDefault().register(this);
    }

    public static synchronized RepeatTaskManager getInstance() {
        if (instance == null) {
            instance = new RepeatTaskManager();
        }
        return instance;
    }

    private void resumeAll() {
        for (Map.Entry<String, RepeatTask> e : tasks.entrySet()) {
            final RepeatTask task = e.getValue();
            if (task.enabled) {
                // A set skipNextRun suppresses one immediate run on resume; the repeat loop below
                // still starts.
                if (task.skipNextRun) {
                    task.skipNextRun = false;
                } else if (task.timeout != 0
                        && System.currentTimeMillis() - task.lastRunTime > task.timeout || (System.currentTimeMillis() - task.lastRunTime) > task.interval) {
                    task.lastRunTime = System.currentTimeMillis();
                    handler.post(task.action);
                }
            }
            // start repeat
            if (task.enabled && task.interval > 0 && task.repeatRunnable == null) {
                task.repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        task.lastRunTime = System.currentTimeMillis();
                        handler.post(task.action);
                        task.lastRunTime = System.currentTimeMillis();
                        handler.postDelayed(this, task.interval);
                    }
                };
                // The first repeat comes one interval after resume, not immediately.
                handler.postDelayed(task.repeatRunnable, task.interval);
            }
        }
    }

    private void pauseAll() {
        for (Map.Entry<String, RepeatTask> e : tasks.entrySet()) {
            RepeatTask task = e.getValue();
            // clear action
            handler.removeCallbacks(task.action);
            if (task.repeatRunnable != null) {
                // clear repeat action
                handler.removeCallbacks(task.repeatRunnable);
                task.repeatRunnable = null;
            }
        }
    }

    /**
     * The repeating loop of one task: runs its action, then posts itself again after the task's
     * interval, until pauseAll removes it.
     */
    public static final class RepeatTaskRunnable implements Runnable {

        private final RepeatTaskManager manager;
        private final RepeatTask task;

        public RepeatTaskRunnable(RepeatTaskManager manager, RepeatTask task) {
            this.manager = manager;
            this.task = task;
        }

        @Override
        public void run() {
            task.lastRunTime = System.currentTimeMillis();
            manager.handler.post(task.action);
            manager.handler.postDelayed(this, task.interval);
        }
    }

    /**
     * State of one task. lastRunTime is in epoch milliseconds, and interval and timeout are in
     * milliseconds; an interval of 0 or less means the action never repeats.
     */
    public static final class RepeatTask {
        public String name;
        public Runnable action;
        public long interval;
        public long lastRunTime = 0l;
        public boolean enabled;
        public boolean cancelled;
        public boolean skipNextRun;

        long timeout;
        public Runnable repeatRunnable;

        public RepeatTask(String name, Runnable action, long interval) {
            this.name = name;
            this.action = action;
            this.interval = interval;
            // One minute: on resume, a task idle longer than this runs even if its interval has
            // not passed.
            timeout = 60000l;
            enabled = true;
            cancelled = false;
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(StopAllEvent event) {
        LogUtils.debug("dbs", RepeatTaskManager.class.getSimpleName() + " stopAll");
        pauseAll();
    }

    public void onEventMainThread(StartAllEvent event) {
        LogUtils.debug("dbs", RepeatTaskManager.class.getSimpleName() + " startAll");
        resumeAll();
    }
}

/*
 * Posts work to a Handler, an IoHandler built for ThreadId.DATABASE_IO_THREAD whose processMessage
 * ignores messages. execute posts the worker, then cancels any pending maintenance run and posts a
 * fresh one delayMillis later. So maintenance runs only after that long passes with no new work. A
 * negative delayMillis turns maintenance scheduling off.
 */
package com.valsaro.cache.task;

import android.os.Handler;
import android.os.Message;

import com.valsaro.common.thread.MessageHandler;
import com.valsaro.common.thread.util.ThreadId;

import java.util.concurrent.FutureTask;

/**
 * 延迟执行器
 *
 */
public final class DelayedExecutor {

    private FutureTask<Boolean> task;
    private final MaintenanceTask maintenanceTask;
    private long delayMillis;
    private Handler handler = new IoHandler();

    static final class IoHandler extends MessageHandler {

        public IoHandler() {
            super(ThreadId.DATABASE_IO_THREAD);
        }

        @Override
        public final void processMessage(Message msg) {}
    }

    public DelayedExecutor(long delayMillis, MaintenanceTask maintenanceTask) {
        this.delayMillis = delayMillis;
        this.maintenanceTask = maintenanceTask;
        this.task = new FutureTask<Boolean>(maintenanceTask);
    }

    public final void execute(FutureTask<?> workerTask) {
        handler.post(workerTask);
        scheduleTask();
    }

    private void scheduleTask() {
        if (delayMillis < 0) {
            return;
        }
        handler.removeCallbacks(task);
        // A FutureTask runs once, so each schedule wraps maintenanceTask anew; removeCallbacks
        // matches the previous instance.
        task = new FutureTask<Boolean>(maintenanceTask);
        handler.postDelayed(task, delayMillis);
    }
}

/*
 * Routes an AsyncJob's result from its worker thread to onPostExecute through one shared Handler.
 * That handler is created when the class is initialized, so it uses the Looper of the thread that
 * first loads this class. A result whose task has since been cancelled is dropped without calling
 * onPostExecute.
 */
package com.valsaro.common.thread;

import android.os.Handler;
import android.os.Message;

import com.valsaro.common.async.task.AsyncJob;

public abstract class BackgroundTask<Params, Progress, Result> extends AsyncJob<Params, Progress, Result> {
    private static final TaskHandler handler = new TaskHandler();

    @Override
    final public <T> void deliverResult(T result) {
        // The result is wrapped as a one-element varargs array with what code 1, which
        // handleMessage reads back as data[0].
        @SuppressWarnings("unchecked")
        final Message message = handler.obtainMessage(1,
                new TaskResult<Object>(this, result));
        message.sendToTarget();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Task Helpers Classes
    ///////////////////////////////////////////////////////////////////////////

    @SuppressWarnings({"rawtypes"})
    static final class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    static final class TaskHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            @SuppressWarnings({"unchecked"})
            final TaskResult<Object> result = (TaskResult<Object>) msg.obj;
            switch (msg.what) {
                case 1:
                    // There is only one result
                    if (!result.task.cancelled.get()) {
                        result.task.onPostExecute(result.data[0]);
                    }
                    break;
            }
        }
    }
}

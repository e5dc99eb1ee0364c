/*
 * Moves download task events onto the main looper and hands two kinds of them to subclass hooks.
 * The callback field is the listener given to the download side. Each of its methods only posts a
 * message to handler, carrying a code and the task. Depending on the code, handler calls
 * onStatusChanged or onFinished on the dispatcher, or only logs. It holds the dispatcher weakly,
 * so pending messages do not keep it alive and are dropped once it has been collected.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskEventListener;

import java.lang.ref.WeakReference;

/**
 * 下载任务的消息分发器，在主线程回调
 */
public abstract class DownloadTaskDispatcher {

    /**
     * Every event is posted to handler, so the abstract methods run on the main looper. The
     * DownloadManager's events arrive as: onCompleted the task was added (1), onUpdated it was
     * removed (2), onAdded its status changed (3), onPaused its progress (4).
     */
    TaskEventListener callback = new TaskEventListener() {

        @Override
        public final void onPaused(DownloadTaskInfo taskInfo) {
            // Posts code 4, which the handler turns into onFinished.
            handler.sendMessage(handler.obtainMessage(4, taskInfo));
        }

        @Override
        public final void onUpdated(DownloadTaskInfo task) {
            // Posts code 2, which the handler ignores.
            handler.sendMessage(handler.obtainMessage(2, task));
        }

        @Override
        public final void onCompleted(DownloadTaskInfo task) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("APP", "DownloadTaskCallBack onAdded" + task.type);
            }
            // Posts code 1, which the handler only logs.
            handler.sendMessage(handler.obtainMessage(1, task));
        }

        @Override
        public final void onAdded(DownloadTaskInfo taskInfo) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("APP", "DownloadTaskCallBack onStatusChanged" + taskInfo.type);
            }
            // Posts code 3, which the handler turns into onStatusChanged.
            handler.sendMessage(handler.obtainMessage(3, taskInfo));
        }
    };

    /**
     * 接受到Task的状态更改的消息
     *
     * @param taskInfo 状态更改的Task
     */
    public abstract void onStatusChanged(DownloadTaskInfo taskInfo);

    /**
     * 接受到Task完成的消息
     *
     * @param taskInfo 完成的Task
     */
    public abstract void onFinished(DownloadTaskInfo taskInfo);

    /**
     * Declared after callback, but callback reads this field only when an event arrives, and by
     * then construction has assigned it.
     */
    CallbackHandler handler = new CallbackHandler(this);

    static final class CallbackHandler extends Handler {

        private WeakReference<DownloadTaskDispatcher> mDispatcher;

        public CallbackHandler(DownloadTaskDispatcher dispatcher) {
            super(Looper.getMainLooper());
            mDispatcher = new WeakReference<DownloadTaskDispatcher>(dispatcher);
        }

        @Override
        public final void handleMessage(Message msg) {
            // If the dispatcher has been collected, the message is dropped and no hook is called.
            if (mDispatcher.get() == null) {
                return;
            }
            DownloadTaskDispatcher callback = mDispatcher.get();
            int state = msg.what;
            DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;

            switch (state) {
                case 1:
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("APP", "DownloadTaskCallBack callBack.onAdded" + taskInfo.type);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    callback.onStatusChanged(taskInfo);
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("APP", "DownloadTaskCallBack callBack.onStatusChanged" + taskInfo.type);
                    }
                    break;
                case 4:
                    callback.onFinished(taskInfo);
                    break;
                default:
                    break;
            }
        }
    }
}

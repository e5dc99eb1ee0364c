/*
 * Base Handler whose Looper belongs to a background handler thread obtained from ThreadPools by a
 * ThreadId's id and name. This keeps message work off the UI thread. Subclasses implement
 * processMessage, which handleMessage delegates to, and may pass messages on to targetHandler
 * through forwardMessage. WeakMessageHandler delivers messages on the main looper to a listener
 * held only weakly.
 */
package com.valsaro.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.common.async.task.ThreadPools;
import com.valsaro.common.thread.util.MessageListener;
import com.valsaro.common.thread.util.ThreadId;

import java.lang.ref.WeakReference;

/**
 * 消息处理器类，在后台线程中处理消息，防止在UI线程中出现阻塞情况
 */
public abstract class MessageHandler extends Handler {
    protected MessageListener listener;
    /**
     * 目标消息消费线程
     */
    protected Handler targetHandler;

    public static final class WeakMessageHandler extends Handler {
        private WeakReference<MessageListener> listenerRef;

        /**
         * 此类保存了listener的弱引用，当其他地方释放了listener后，不再转发消息给listener
         */
        public WeakMessageHandler(MessageListener listener) {
            super(Looper.getMainLooper());
            listenerRef = new WeakReference<MessageListener>(listener);
        }

        @Override
        public final void handleMessage(Message msg) {
            MessageListener listener = listenerRef.get();
            // Once the listener has been garbage-collected, messages are silently discarded.
            if (listener != null) {
                listener.onMessage(msg);
            }
        }
    }

    public MessageHandler(ThreadId threadId) {
        // This constructor runs the thread at background priority; the two-argument form requests
        // default priority.
        super(ThreadPools.getHandlerThread(threadId.id, threadId.name,
                android.os.Process.THREAD_PRIORITY_BACKGROUND).getLooper());
    }

    public MessageHandler(ThreadId threadId, byte priority) {
        super(ThreadPools.getHandlerThread(threadId.id, threadId.name,
                android.os.Process.THREAD_PRIORITY_DEFAULT).getLooper());
    }


    protected abstract void processMessage(Message msg);


    /**
     * 转发消息到targetHandler中
     *
     * @param msg 待转发的消息
     */
    protected final void forwardMessage(Message msg) {
        Handler handler = targetHandler;
        // A message is sent only when both targetHandler and listener are set; otherwise it is
        // dropped.
        if (handler != null && listener != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        processMessage(msg);
    }
}

package com.valsaro.inputmethod.input.view.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 一个使用弱指针持有引用的Handler，传入的Looper不能为空
 *
 * @param <T> the value
 */
public abstract class WeakHandler<T> extends Handler {
    /**
     * 弱指针
     */
    WeakReference<T> ref;

    /**
     * 构造WeakHandler
     *
     * @param instance the instance
     * @param looper   the looper
     */
    public WeakHandler(final T instance, final Looper looper) {
        // Messages are handled on the thread of the given looper.
        super(looper);
        this.ref = new WeakReference<>(instance);
    }

    @Override
    public final void handleMessage(final android.os.Message message) {
        // Only a weak reference is held, so a queued message never keeps the instance alive. Once
        // the instance is collected, messages are dropped without calling onMessage.
        final T t = this.ref.get();
        if (t != null) {
            onMessage(message, t);
        }
    }

    /**
     * 接收到消息回调
     *
     * @param msg      Message
     * @param instance 使用弱指针持有的对象
     */
    public abstract void onMessage(Message msg, T instance);
}

package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.cache.BaseDao;
import com.valsaro.cache.BaseModel;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.aidl.ItemCallback;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.Supplier;
import com.valsaro.inputmethod.service.aidl.ValueHolder;

import java.lang.ref.WeakReference;

/**
 * Abstract base class for IPC bridge classes that do their work in the
 * background and dispatch results on the main thread.
 *
 * @param <E> Value type of the listener holder
 * @param <T> Return type of {@link Supplier#get()}
 * @param <D> DAO type
 */
public abstract class AsyncLoader<E, T, D extends BaseDao<? extends BaseModel>> implements Supplier<T> {

    public Context context;
    public ServiceContext config;
    protected MainHandler handler;

    public AsyncLoader() {
    }

    public AsyncLoader(Context context, ServiceContext config) {
        this.context = context;
        this.config = config;
        this.context.getMainLooper();
        // Only this constructor creates the handler. With the no-argument constructor it stays
        // null until a subclass assigns it, and postMessage and cancelAll need it.
        this.handler = new MainHandler(this);
    }

    // ── Background result wrappers ──

    /** Result for count-based queries that carry a callback. */
    public static final class CountResult<D> {
        public IndexedFinishCallback<D> callback;
        public D result;
        public int count;
        public boolean success;
    }

    /** Result for paged list queries that carry a callback and pagination params. */
    public static final class PagedResult<D> {
        public ItemCallback<D> callback;
        public D result;
        public int offset;
        public int limit;
        public boolean success;
        public Object tag;
    }

    /** Result for single-value queries that carry only a callback. */
    public static final class SingleResult<D> {
        public SingleCallback<D> callback;
        public D result;
        public Object tag;
    }

    /** Result for queries with a NamedFinishCallback and a message. */
    public static final class ListResult<D> {
        public NamedFinishCallback<D> callback;
        public D value;
        public String message;
        public boolean success;
        public Object tag;
    }

    /** Result for queries with a FinishCallback. */
    public static final class CallbackResult<D> {
        public FinishCallback<D> callback;
        public D result;
        public boolean success;
        public Object tag;
    }

    /**
     * Request data carrying two strings, an update callback and an int value.
     */
    public static final class LoadRequest {
        public String key;
        public String path;
        public UpdateCallback payload;
        public int flags;
    }

    /**
     * Request data for a file update callback: key, path, the callback and its result code.
     */
    public static final class CallbackRequest {
        public String key;
        public String path;
        public UpdateCallback callback;
        public int resultCode;
    }

    /**
     * Bind the holder that supplies the value this loader works with.
     *
     * @param callback the value holder
     */
    public abstract void setListener(ValueHolder<E> callback);

    /**
     * Post a message on the main thread via the shared handler.
     *
     * @param what the message type identifier
     * @param obj  the payload object
     */
    public final void postMessage(int what, Object obj) {
        // The message is delivered later on the main thread through dispatchMessage, with obj
        // passed along unchanged.
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Return the main-thread handler for posting messages.
     *
     * @return handler posting to the main looper
     */
    public final MainHandler getHandler() {
        return handler;
    }

    /**
     * Always runs on the main thread. what equals msg.what, and msg.obj carries the payload given
     * to postMessage.
     */
    protected abstract void dispatchMessage(int what, Message msg);

    /**
     * Cancel all pending messages and tasks.
     */
    public final void cancelAll() {
        // A null token removes every pending message and callback. Each loader owns its own
        // handler, so other loaders' queues are untouched.
        handler.removeCallbacksAndMessages(null);
    }

    public int getMaxSize() {
        return DisplayUtils.getShortestSide(context);
    }

    public int getMinSize() {
        return DisplayUtils.getLongestSide(context);
    }

    /**
     * Main-thread handler that forwards messages to its loader, if still alive.
     */
    public static final class MainHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a discarded loader alive.
         */
        private WeakReference<AsyncLoader<?, ?, ?>> owner;

        public MainHandler(AsyncLoader<?, ?, ?> owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            AsyncLoader<?, ?, ?> loader = owner.get();
            // Once the loader has been collected, the message is dropped and its callback never
            // runs.
            if (loader == null) {
                return;
            }
            loader.dispatchMessage(msg.what, msg);
        }
    }
}

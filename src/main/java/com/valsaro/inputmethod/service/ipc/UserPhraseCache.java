/*
 * Serves a symbol list to callers of loadBatch, first merging stored history into the list's mode
 * 20 entry when the list has one. A non-empty cachedList or a missing source goes straight to
 * loadList, a call that arrives while a load runs queues its callback, and otherwise a TaskRunner
 * task fetches the list from source. loadList either delivers in place through deliverList or
 * posts message 1, and dispatchMessage turns that message into the same deliverList call.
 * deliverList caches the list, answers the first callback and then any queued ones, and clears the
 * loading flag. onNamedChanged passes each name and page to storage.recordAccess.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.cache.task.DataLoadListener;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.inputmethod.service.aidl.CandidateListener;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.PhraseEntryDao;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputmethod.service.symbol.SymbolSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存符号列表，并在回调前合并用户短语的历史记录。
 */
public final class UserPhraseCache extends AsyncLoader
            implements CandidateListener {
    /**
     * Supplies the list on a cache miss through getItem().loadSymbols(); setListener sets it, and
     * while it is null loadBatch delivers a null list.
     */
    ValueHolder<SymbolSource> source;

    private PhraseEntryDao storage;
    /**
     * Replaced on every delivery, even by a null or failed list, but loadBatch reuses it only when
     * it is non-empty.
     */
    private ArrayList<SymbolConfig> cachedList;
    private int pageSize = 20;
    /**
     * True from the moment loadBatch starts a background load until deliverList finishes; volatile
     * makes a write on one thread visible to reads on another.
     */
    private volatile boolean loading;
    private ArrayList<FinishCallback<ArrayList<SymbolConfig>>> pendingCallbacks;

    public UserPhraseCache(Context context, ServiceContext serviceContext,
            PhraseEntryDao storage) {
        super(context, serviceContext);
        this.storage = storage;
    }

    @Override
    public final Object get() {
        return this;
    }

    @Override
    public final void onNamedChanged(String name, int page) {
        storage.recordAccess(name, page);
    }

    @Override
    protected final void dispatchMessage(int what, Message msg) {
        if (what == 1) {
            @SuppressWarnings("unchecked")
            CallbackResult<ArrayList<SymbolConfig>> result = (CallbackResult<ArrayList<SymbolConfig>>) msg.obj;
            deliverList(result.result, result.success, result.callback);
        }
    }

    final void deliverList(ArrayList<SymbolConfig> list, boolean success,
            FinishCallback<ArrayList<SymbolConfig>> callback) {
        // Because the list is cached first, any loadBatch call after a non-empty delivery is
        // served from it without touching the source.
        cachedList = list;
        // 第一个请求的回调接口
        callback.onFinish(success, list, null);
        if (loading && pendingCallbacks != null) {
            // 给列表的其它请求回调数据
            for (FinishCallback<ArrayList<SymbolConfig>> fc : pendingCallbacks) {
                fc.onFinish(success, list, null);
            }
            pendingCallbacks = null;
        }
        loading = false;
    }

    @Override
    public final void setListener(ValueHolder listener) {
        source = listener;
    }

    @Override
    public final int getCount() {
        return pageSize;
    }

    @Override
    public final void onCountChanged(int count) {
        pageSize = count;
    }

    /**
     * Wraps the arguments and posts them as message 1, so deliverList runs from dispatchMessage
     * instead of on the current thread.
     */
    final void sendList(final ArrayList<SymbolConfig> list, boolean success,
            FinishCallback<ArrayList<SymbolConfig>> callback) {
        @SuppressWarnings("unchecked")
        CallbackResult<ArrayList<SymbolConfig>> result = new CallbackResult<ArrayList<SymbolConfig>>();
        result.result = list;
        result.success = success;
        result.callback = callback;
        postMessage(1, result);
    }

    /**
     * deliverDirect is true when loadBatch calls this on the caller's path and false from the
     * TaskRunner task, and it decides whether results are delivered in place or posted.
     */
    final void loadList(final ArrayList<SymbolConfig> list, boolean success,
                        final FinishCallback<ArrayList<SymbolConfig>> callback, final boolean deliverDirect) {
        SymbolConfig entry = null;
        if (list != null) {
            for (SymbolConfig e : list) {
                if (e.mode == 20) {
                    entry = e;
                    break;
                }
            }
        }
        // 如果不存在用户短语项，使用默认的实现
        if (entry == null) {
            if (deliverDirect) {
                deliverList(list, success, callback);
            } else {
                sendList(list, success, callback);
            }
            return;
        }

        final List<SymbolConfig.SymbolEntry> records = entry.getEntries();
        storage.loadAsync(new DataLoadListener<SymbolConfig.SymbolEntry>() {
            @Override
            public final void onDataLoaded(List<SymbolConfig.SymbolEntry> items, boolean complete) {
                do {
                    if (items == null) {
                        break;
                    }

                    int history = items.size();
                    // With fewer than 40 history items, walking them from last to first and moving
                    // each one to the front keeps their order ahead of the old entries: history
                    // [a, b] over entries [x, b, y] gives [b, x, y] and then [a, b, x, y].
                    if (items.size() < 40) {
                        int c = history - 1;
                        SymbolConfig.SymbolEntry he;
                        // 历史和缓存中有重复项，以历史为准
                        for (; c >= 0; c--) {
                            he = items.get(c);
                            if (he != null) {
                                records.remove(he);
                                records.add(0, he);
                            }
                        }

                        if (records.size() > 40) {
                            records.subList(40, records.size()).clear();
                        }

                    } else {
                        // With 40 or more history items the old entries are discarded and only the
                        // first 40 history items remain.
                        records.clear();
                        records.addAll(items.subList(0, 40));
                    }
                    break;
                } while (false);

                // 不能直接传递时，通过消息队列发送
                if (!complete || !deliverDirect) {
                    sendList(list, success, callback);
                    return;
                }
                deliverList(list, success, callback);
            }
        });
    }

    @Override
    public final void loadBatch(final boolean success,
            final FinishCallback<ArrayList<SymbolConfig>> callback) {
        if (callback == null) {
            throw new NullPointerException("listener is null");
        }

        ArrayList<SymbolConfig> list = cachedList;
        // The cache is checked first, so a non-empty cached list is served even while another load
        // is running.
        if (list != null && !list.isEmpty()) {
            loadList(list, success, callback, true);
        } else if (source == null) {
            list = null;
            loadList(list, success, callback, true);
        } else if (loading) {
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<FinishCallback<ArrayList<SymbolConfig>>>();
            }
            pendingCallbacks.add(callback);
        } else {
            // Set before the task starts, so calls that arrive before delivery queue their
            // callbacks instead of starting a second load.
            loading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public final void run() {
                    // This runs on a TaskRunner thread, so deliverDirect is false and the result
                    // comes back through message 1.
                    loadList(source.getItem().loadSymbols(), success, callback, false);
                }
            });
        }
    }

}

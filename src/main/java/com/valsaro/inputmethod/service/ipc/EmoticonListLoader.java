/*
 * Builds and caches the list of emoticon groups. loadBatch reads the groups from the provider on a
 * TaskRunner thread and appends a group of user-defined emoticons from the RecordDao.
 * loadAndDispatch then merges entries loaded from the FontEntryDao into the first mode-0 group.
 * Results are either handed straight to dispatchResult or posted as message 1 and delivered by
 * dispatchMessage. Once items is cached, later requests are answered from it, and loadNamed and
 * removeNamed edit the mode-10 group both in memory and in storage.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.cache.task.DataLoadListener;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.inputmethod.service.core.data.emoticon.CustomEmoticonTable;
import com.valsaro.inputmethod.service.core.data.emoticon.EmoticonSource;
import com.valsaro.inputmethod.service.core.data.emoticon.EmoticonTable;
import com.valsaro.inputmethod.service.aidl.CandidateController;
import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.Notifier;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.FontEntryDao;
import com.valsaro.inputmethod.service.dao.RecordDao;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import com.valsaro.inputx.R;

import java.util.ArrayList;
import java.util.List;

public final class EmoticonListLoader extends AsyncLoader implements CandidateController {
    RecordDao store;
    ValueHolder<EmoticonSource> provider;
    /**
     * Cached group list, null until the first dispatchResult; loadNamed and removeNamed skip their
     * list edits while it is null.
     */
    private ArrayList<SymbolConfig> items;
    /**
     * Callbacks from loadBatch calls made while a background load was running; they receive that
     * load's result.
     */
    private ArrayList<FinishCallback<ArrayList<SymbolConfig>>> pendingCallbacks;
    private Notifier changeListener;
    private FontEntryDao repository;
    private int count;
    private boolean cacheEnabled = true;
    /**
     * Set when a background load starts and cleared by dispatchResult together with the queued
     * callbacks; volatile so a write on one thread is seen by reads on others.
     */
    private volatile boolean loading;

    public EmoticonListLoader(Context context, ServiceContext serviceContext, FontEntryDao repository, RecordDao store) {
        super(context, serviceContext);
        this.repository = repository;
        this.store = store;
    }

    /**
     * immediate selects delivery: true calls dispatchResult on the current thread, false posts
     * through requestLoad. Only the first group with mode 0 is merged with loaded entries; with no
     * such group, or with null items, the items go straight to delivery.
     */
    final void loadAndDispatch(final ArrayList<SymbolConfig> items, final boolean flag, final FinishCallback<ArrayList<SymbolConfig>> callback, final boolean immediate) {
        SymbolConfig target = null;
        if (items != null) {
            for (SymbolConfig config : items) {
                if (config.mode == 0) {
                    target = config;
                    break;
                }
            }
        }

        if (target == null) {
            if (immediate) {
                this.dispatchResult(items, flag, callback);
            } else {
                this.requestLoad(items, flag, callback);
            }
            return;
        }

        final List entries = target.getEntries();
        repository.loadAsync(new DataLoadListener<EmoticonTable>() {
            public final void onDataLoaded(List<EmoticonTable> list, boolean complete) {
                boolean success = complete;
                // With nothing loaded, the items are delivered unchanged; direct delivery needs
                // both a complete load and immediate, otherwise the result is posted.
                if (list == null) {
                    if (success && immediate) {
                        EmoticonListLoader.this.dispatchResult(items, flag, callback);
                    } else {
                        EmoticonListLoader.this.requestLoad(items, flag, callback);
                    }

                } else {
                    List loaded = list;
                    int itemCount = list.size();
                    // the recent group keeps at most this many entries, newest first
                    byte maxEntries = 40;
                    // Fewer than 40 loaded: each loaded entry is moved to the front, walking
                    // backwards so that the first loaded entry ends up first. Example: entries
                    // [A,B,C] and loaded [C,D] give [D,A,B,C] after D, then [C,D,A,B] after C;
                    // anything past 40 is then cut.
                    if (loaded.size() < maxEntries) {
                        for (int i = itemCount - 1; i >= 0; --i) {
                            SymbolConfig.SymbolEntry entry = (SymbolConfig.SymbolEntry) list.get(i);
                            entries.remove(entry);
                            entries.add(0, entry);
                        }

                        if (entries.size() > maxEntries) {
                            entries.subList(maxEntries, entries.size()).clear();
                        }
                    } else {
                        // Forty or more loaded: the group becomes exactly the first 40 loaded
                        // entries and its earlier contents are dropped.
                        entries.clear();
                        entries.addAll(list.subList(0, 40));
                    }

                    if (success && immediate) {
                        EmoticonListLoader.this.dispatchResult(items, flag, callback);
                    } else {
                        EmoticonListLoader.this.requestLoad(items, flag, callback);
                    }

                }
            }
        });
    }

    public final Object get() {
        return this;
    }

    /**
     * Reads the last emoticon tab index stored in the service preferences; setIndex writes it.
     */
    public final int getSize() {
        return config.getPreferences().emoticonLastTabIndex;
    }

    public final void setIndex(int index) {
        config.getPreferences().setEmoticonLastTabIndex(index);
    }

    public final int getIndex() {
        return this.count;
    }

    /**
     * Receives results posted by requestLoad, so the cache update and the callbacks run where
     * messages are dispatched rather than on the loading thread.
     */
    protected final void dispatchMessage(int what, Message message) {
        if (what == 1) {
            CallbackResult msg = (CallbackResult) message.obj;
            ArrayList result = (ArrayList) msg.result;
            FinishCallback callback = msg.callback;
            this.dispatchResult(result, msg.success, callback);
        }
    }

    public final void setEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    public final boolean isEmpty() {
        return this.cacheEnabled;
    }

    public void setNotifier(Notifier listener) {
        this.changeListener = listener;
    }

    /**
     * Answers from the cache when items is set, with a null list when no provider is set, queues
     * the callback if a load is already running, and otherwise starts one background load.
     */
    public final void loadBatch(final FinishCallback<ArrayList<SymbolConfig>> callback) {
        if (callback == null) {
            throw new NullPointerException("listener is null");
        }
        if (this.items != null) {
            loadAndDispatch(this.items, false, callback, true);
        } else if (this.provider == null) {
            loadAndDispatch(null, false, callback, true);
        } else if (loading) {    //防止重复执行
            if (pendingCallbacks == null) {
                pendingCallbacks = new ArrayList<>();
            }
            pendingCallbacks.add(callback);
        } else {
            loading = true;
            // The provider's list is extended with the user group and then passed with immediate
            // false, so delivery is posted back instead of running on this worker thread.
            TaskRunner.execute(new Runnable() {
                public final void run() {
                    ArrayList<SymbolConfig> items = provider.getItem().loadEmoticons();
                    List<CustomEmoticonTable> customEmoticons = store.getRecords();
                    // user-defined emoticons form their own group
                    SymbolConfig config = new SymbolConfig();
                    config.mode = 10;
                    config.name = context.getString(R.string.emoticon_user_define);
                    // A null record list becomes an empty group, so the mode-10 group is still
                    // added.
                    config.setEntries(customEmoticons == null ? new ArrayList() : (List<SymbolConfig.SymbolEntry>) (List) customEmoticons);
                    items.add(config);
                    loadAndDispatch(items, false, callback, false);
                }
            });
        }

    }

    public void setListener(ValueHolder source) {
        this.provider = source;
    }

    public final void setNamedIndex(String code, int index) {
        this.repository.recordAccess(code, index);
    }

    /**
     * Acts only when items is cached. It saves the record, then finds the last mode-10 group,
     * removes the first entry equal to data and inserts a new entry at the front. Reusing an
     * emoticon therefore moves it to the top without duplicating it. callback must be non-null and
     * gets false when there is no cache or no such group.
     */
    public final void loadNamed(String data, SingleCallback<Boolean> callback) {
        boolean isSuccess = false;
        if (this.items != null) {
            this.store.saveRecord(data);

            for (int i = this.items.size() - 1; i >= 0; --i) {
                SymbolConfig config = this.items.get(i);
                if (config.mode == 10) {
                    List entities = config.getEntries();

                    for (int j = 0; j < entities.size(); ++j) {
                        SymbolConfig.SymbolEntry entry = (SymbolConfig.SymbolEntry) entities.get(j);
                        if (entry.data.equals(data)) {
                            entities.remove(j);
                            break;
                        }
                    }

                    entities.add(0, new SymbolConfig.SymbolEntry(data, 0));
                    if (this.changeListener != null) {
                        this.changeListener.notifyChanged();
                    }

                    isSuccess = true;
                    break;
                }
            }
        }

        callback.onFinish(isSuccess);
    }

    /**
     * Caches the result before notifying, so a loadBatch call made from inside a callback finds
     * items set. Queued callbacks get the same list and flag, and then the queue and the loading
     * flag are cleared together.
     */
    final void dispatchResult(ArrayList<SymbolConfig> result, boolean success, final FinishCallback<ArrayList<SymbolConfig>> callback) {
        this.items = result;
        callback.onFinish(success, result, null);
        if (loading && pendingCallbacks != null) {
            for (final FinishCallback<ArrayList<SymbolConfig>> pendingCallback : pendingCallbacks) {
                pendingCallback.onFinish(success, result, null);
            }
            pendingCallbacks = null;
            loading = false;
        }

    }

    public final void removeAt(int value) {
        this.count = value;
    }

    /**
     * Deletes the record from storage whenever the cache exists, even if the group holds no
     * matching entry. Success and the change notification require that an entry was removed. Only
     * the last mode-10 group is searched, and callback may be null.
     */
    public final void removeNamed(String data, SingleCallback<Boolean> callback) {
        boolean isSuccess = false;
        if (this.items != null) {
            this.store.deleteRecord(data);

            for (int i = this.items.size() - 1; i >= 0; --i) {
                SymbolConfig config = this.items.get(i);
                if (config.mode == 10) {
                    List entities = config.getEntries();

                    for (int j = 0; j < entities.size(); ++j) {
                        SymbolConfig.SymbolEntry entry = (SymbolConfig.SymbolEntry) entities.get(j);
                        if (entry.data.equals(data)) {
                            entities.remove(j);
                            isSuccess = true;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        if (isSuccess && this.changeListener != null) {
            this.changeListener.notifyChanged();
        }

        if (callback != null) {
            callback.onFinish(isSuccess);
        }

    }

    /**
     * Packs the arguments into a CallbackResult and posts it as message 1 for dispatchMessage.
     */
    final void requestLoad(ArrayList<SymbolConfig> items, boolean success, FinishCallback<ArrayList<SymbolConfig>> callback) {
        CallbackResult result = new CallbackResult<ArrayList<SymbolConfig>>();
        result.result = items;
        result.success = success;
        result.callback = callback;
        this.postMessage(1, result);
    }
}

/*
 * Connects DataStore calls to RecentWordDao. queryWithTimeout, loadAll and checkEmpty run their
 * DAO work through TaskRunner at eDefault priority. The result is wrapped in a SingleResult and
 * posted to the inherited main-thread handler, where dispatchMessage hands it to the callback.
 * Message 1 carries ClipboardItems and message 2 carries a Boolean. remove calls the DAO directly
 * on the caller's thread and gives no result.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.DataStore;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.dao.RecentWordDao;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardEntry;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardItems;
import com.valsaro.inputmethod.service.clipboard.model.ClipboardRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * IPC bridge for the entry store.
 */
public final class EntryLoader extends AsyncLoader implements DataStore {

    private InnerPreferences preferences;
    private RecentWordDao recentWordDao;

    public EntryLoader(Context context, ServiceContext config, RecentWordDao recentWordDao) {
        super(context, config);
        this.preferences = config.getPreferences();
        this.recentWordDao = recentWordDao;
    }

    @Override
    public final Object get() {
        return this;
    }

    @Override
    protected final void dispatchMessage(int what, Message msg) {
        // The what code selects the payload type: 1 for ClipboardItems from loadSymbols, and 2 for
        // Boolean results from postBoolean.
        switch (what) {
            case 1: {
                SingleResult<ClipboardItems> result = (SingleResult<ClipboardItems>) msg.obj;
                result.callback.onFinish(result.result);
                break;
            }
            case 2: {
                SingleResult<Boolean> result = (SingleResult<Boolean>) msg.obj;
                result.callback.onFinish(result.result);
                break;
            }
        }
    }

    /**
     * Runs on a TaskRunner thread. The DAO's removal result for this row id is reported to the
     * callback through message 2.
     */
    private void loadEntry(long rawRowId, SingleCallback<Boolean> callback) {
        boolean success = recentWordDao.removeById(rawRowId);
        postBoolean(success, callback);
    }

    @Override
    public final void remove(String content) {
        // Runs on the caller's thread without posting anything. The text is passed straight to
        // addWord.
        recentWordDao.addWord(content);
    }

    /**
     * Copies the id, content and update time of each record into a ClipboardEntry. If the DAO
     * returns null or an empty list, items.items stays null. The callback then gets a
     * ClipboardItems with a null list rather than an empty one.
     */
    private void loadSymbols(SingleCallback<ClipboardItems> calllback) {
        List<ClipboardRecord> entities = recentWordDao.getRecentWords();

        ClipboardItems items = new ClipboardItems();
        if (entities != null && !entities.isEmpty()) {
            for (ClipboardRecord entity : entities) {
                ClipboardEntry content = new ClipboardEntry();
                content.rowId = entity.getId();
                content.content = entity.content;
                content.timestamp = entity.updateTime;
                if (items.items == null) {
                    items.items = new ArrayList<>();
                }
                items.items.add(content);
            }
        }

        SingleResult<ClipboardItems> result = new SingleResult<>();
        result.result = items;
        result.callback = calllback;
        postMessage(1, result);
    }

    private void postBoolean(boolean success, SingleCallback<Boolean> callback) {
        SingleResult<Boolean> result = new SingleResult<>();
        result.result = success;
        result.callback = callback;
        postMessage(2, result);
    }

    private void clearAllEntries(SingleCallback<Boolean> callback) {
        boolean success = recentWordDao.clearAll();
        postBoolean(success, callback);
    }

    @Override
    public final void queryWithTimeout(long rawRowId, SingleCallback<Boolean> callback) {
        // With a null callback the method returns before any deletion is scheduled, so nothing is
        // removed.
        if (callback == null) {
            return;
        }
        TaskRunner.executeWithPriority(() -> loadEntry(rawRowId, callback), PanelType.eDefault);
    }

    @Override
    public final void loadAll(SingleCallback<ClipboardItems> callback) {
        TaskRunner.executeWithPriority(() -> loadSymbols(callback), PanelType.eDefault);
    }

    /**
     * Ignores the holder. This loader keeps no listener.
     */
    @Override
    public final void setListener(ValueHolder listener) {

    }

    @Override
    public final void checkEmpty(SingleCallback<Boolean> callback) {
        // Schedules clearAllEntries, which empties the DAO and reports its boolean result through
        // message 2.
        TaskRunner.executeWithPriority(() -> clearAllEntries(callback), PanelType.eDefault);
    }
}

/*
 * Holds custom symbols in a CustomSymbolStore. SymbolStoreTask loads it from
 * "<root>/custom/symbol.ud" and installs it through message 0 on the main-looper handler. update
 * builds a CustomSymbol and applies it on the main thread, either directly or through message 1.
 * applyAndSave adds the symbol to the cache, notifies the Action, serializes on the calling thread
 * and writes the file on a TaskRunner thread at eSkin priority. refresh deletes the file in the
 * background, then message 2 clears the in-memory list and notifies the Action.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.device.ThreadUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.input.view.util.WeakHandler;
import com.valsaro.inputmethod.service.aidl.Action;
import com.valsaro.inputmethod.service.aidl.CandidateHolder;
import com.valsaro.inputmethod.service.symbol.CustomSymbol;
import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

import java.io.File;

/**
 * Manages custom symbol entries: file I/O, in-memory cache, and save scheduling.
 * Provides plaintext file persistence and in-memory cache.
 */
public final class SymbolStore implements CandidateHolder {

    Context context;
    Handler handler;
    /**
     * Stays null until SymbolStoreTask posts message 0. applyAndSave and message 2 dereference it,
     * so they must run after that load.
     */
    CustomSymbolStore cache;
    Action listener;

    public SymbolStore(Context context) {
        this.context = context;
        this.handler = new SymbolHandler(this);
    }

    /** Return the custom symbol storage directory path. */
    static String getSymbolDir(Context context) {
        File f = FileUtil.getRootDir(context);
        // The result ends with a separator, so callers append "symbol.ud" directly.
        return f.getAbsolutePath() + File.separator + "custom" + File.separator;
    }

    /**
     * Return the in-memory symbol store instance.
     */
    @Override
    public final CustomSymbolStore getResult() {
        return cache;
    }

    @Override
    public final void setCallback(Action callback) {
        this.listener = callback;
    }

    /**
     * Add symbol to cache and schedule async save.
     */
    final void applyAndSave(CustomSymbol item) {
        // Nothing is notified or written when addSymbol returns false.
        if (cache.addSymbol(item)) {
            if (listener != null) {
                listener.run();
            }
            // The JSON string is built before the task is scheduled. The background write
            // therefore stores the cache as it was right after this add.
            String json = cache.toJson();
            TaskRunner.executeWithPriority(new Runnable() {
                @Override
                public final void run() {
                    String dir = getSymbolDir(context);
                    // The directory is created first because the file is written inside it.
                    if (!FileUtil.exists(dir)) {
                        File dirs = new File(dir);
                        dirs.mkdirs();
                    }
                    FileUtil.write(dir + "symbol.ud", json.getBytes(),
                            true, false);
                }
            }, PanelType.eSkin);
        }
    }

    /**
     * Add a new symbol entry to the cache and schedule async save.
     */
    @Override
    public final void update(String symbol, String description, String feedback) {
        // A null in any of the three arguments drops the update silently.
        if (symbol == null || description == null || feedback == null) {
            return;
        }
        CustomSymbol item = new CustomSymbol(symbol, description, feedback);
        if (ThreadUtils.isMainThread()) {
            applyAndSave(item);
        } else {
            // Calls off the main thread are handed to message 1, so applyAndSave touches the cache
            // on the main looper.
            handler.obtainMessage(1, item).sendToTarget();
        }
    }

    /**
     * Delete the persisted file and clear the in-memory cache.
     */
    @Override
    public final void refresh() {
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public final void run() {
                String path = getSymbolDir(context);
                path += "symbol.ud";
                if (FileUtil.exists(path)) {
                    FileUtil.delete(path);
                }
                // Sent whether or not a file existed, so the in-memory list is cleared in both
                // cases.
                handler.obtainMessage(2).sendToTarget();
            }
        }, PanelType.eSkin);
    }

    static final class SymbolHandler extends WeakHandler {

        public SymbolHandler(SymbolStore owner) {
            super(owner, Looper.getMainLooper());
        }

        @Override
        public final void onMessage(Message msg, Object owner) {
            // The owner argument is cast back to the SymbolStore given to the constructor.
            SymbolStore store = (SymbolStore) owner;
            switch (msg.what) {
                case 0:
                    store.cache = (CustomSymbolStore) msg.obj;
                    break;
                case 1:
                    store.applyAndSave((CustomSymbol) msg.obj);
                    break;
                case 2:
                    // Only the symbols list is checked for null. The cache itself must already be
                    // installed by message 0.
                    if (store.cache.symbols != null) {
                        store.cache.symbols.clear();
                    }
                    if (store.listener != null) {
                        store.listener.run();
                    }
                    break;
            }
        }
    }
}

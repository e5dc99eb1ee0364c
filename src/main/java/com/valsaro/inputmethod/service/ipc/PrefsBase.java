package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.cache.AsyncSharedPreferences;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class for typed preference stores backed by an {@link AsyncSharedPreferences} file.
 */
public abstract class PrefsBase {

    protected AsyncSharedPreferences store;

    public PrefsBase(Context context) {
        this(context, null);
    }

    public PrefsBase(Context context, AsyncSharedPreferences.Listener listener) {
        // Runs before the subclass constructor body. getPrefsName and onInit must not rely on
        // subclass instance fields, which are still unset here.
        store = new AsyncSharedPreferences(context, getPrefsName(), listener);
        onInit(context);
    }

    /**
     * Called after the store is created and after entries were imported.
     *
     * @param context application context
     */
    protected abstract void onInit(Context context);

    /**
     * Write a typed value to the editor using the appropriate put method.
     */
    private static void putValue(AsyncSharedPreferences.Editor editor, String key, Object value) {
        // A null value is stored through putString as a null string.
        if (value == null) {
            editor.putString(key, null);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any type not listed above is cast to String, so a value such as a string set throws
            // ClassCastException.
            editor.putString(key, (String) value);
        }
    }

    /**
     * File name of the preference store.
     */
    protected abstract String getPrefsName();

    /**
     * Import the entries of another preference file into this store, skipping
     * keys rejected by {@link #shouldSkip}, then run {@link #onInit}.
     *
     * @param context application context
     * @param fullPath absolute path to the preference file to import
     */
    public final synchronized void importFile(Context context, String fullPath) {
        File file = new File(fullPath);
        AsyncSharedPreferences part = new AsyncSharedPreferences(file);
        Map<String, ?> all = part.getAll();
        // A missing or empty source file writes nothing and does not rerun onInit.
        if (!all.isEmpty()) {
            AsyncSharedPreferences.Editor editor = store.editor;
            Iterator<?> it = all.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Skipped keys keep whatever value this store already had. String sets are not
                // imported.
                if (shouldSkip(key) || value instanceof Set) {
                    continue;
                }
                putValue(editor, key, value);
            }
            // A single apply after all puts, so the import is committed as one batch.
            editor.apply();

            // Runs after apply, so onInit sees the imported values.
            onInit(context);
        }
    }

    /**
     * Runs {@link #onReset}.
     *
     * @param context application context
     */
    public final synchronized void reload(Context context) {
        onReset(context);
    }

    /**
     * Copy a String preference into the settings store if it is not empty,
     * and remove it from this store.
     */
    protected final boolean copyString(String key, SettingsStore store,
                             AsyncSharedPreferences.Editor editor) {
        // An absent key copies nothing and returns false.
        if (!this.store.contains(key)) {
            return false;
        }
        String v = this.store.getString(key, null);
        // An empty string is not copied, but the key is still removed below.
        if (!TextUtils.isEmpty(v)) {
            store.setString(key, v);
        }
        // The removal is only staged on the caller's editor. The caller must apply it.
        editor.remove(key);
        return true;
    }

    /**
     * Copy a Long preference into the settings store and remove it from this store.
     */
    protected final boolean copyLong(String key, SettingsStore store,
                           AsyncSharedPreferences.Editor editor) {
        if (!this.store.contains(key)) {
            return false;
        }
        long v = this.store.getLong(key, 0L);
        store.setLong(key, v);
        editor.remove(key);
        return true;
    }

    /**
     * Copy an Int preference into the settings store and remove it from this store.
     */
    protected final boolean copyInt(String key, SettingsStore store,
                          AsyncSharedPreferences.Editor editor) {
        if (!this.store.contains(key)) {
            return false;
        }
        int v = this.store.getInt(key, 0);
        store.setInt(key, v);
        editor.remove(key);
        return true;
    }

    /**
     * Copy a Boolean preference into the settings store and remove it from this store.
     */
    protected final boolean copyBoolean(String key, SettingsStore store,
                         AsyncSharedPreferences.Editor editor) {
        if (!this.store.contains(key)) {
            return false;
        }
        boolean v = this.store.getBoolean(key, false);
        store.setBoolean(key, v);
        editor.remove(key);
        return true;
    }

    /**
     * Called from {@link #reload}.
     *
     * @param context application context
     */
    protected abstract void onReset(Context context);

    /**
     * Returns true if this key should be skipped during import.
     */
    protected boolean shouldSkip(String key) {
        return false;
    }

    /**
     * Write a key-value pair to the preference store.
     *
     * @param key the preference key
     * @param value the preference value
     */
    protected final synchronized void savePair(String key, Object value) {
        // Synchronized on this, like importFile, so a single write cannot interleave with an
        // import.
        AsyncSharedPreferences.Editor editor = store.editor;
        putValue(editor, key, value);
        editor.apply();
    }
}

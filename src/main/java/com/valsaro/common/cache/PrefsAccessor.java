/*
 * Thin wrapper around an AsyncSharedPreferences: each getter delegates and falls back to defValue,
 * and each setter edits through the shared Editor and calls apply, so a run of puts ends in one
 * debounced write.
 */
package com.valsaro.common.cache;

import android.content.Context;

public final class PrefsAccessor {
    protected static byte[] lock = new byte[0];
    protected Context context = null;
    private AsyncSharedPreferences prefs = null;

    public PrefsAccessor(Context context, AsyncSharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Removes the key only when present, then schedules a write; contains and remove both wait for
     * loading first.
     */
    private void removeKey(String key) {
        if (this.prefs.contains(key)) {
            AsyncSharedPreferences.Editor editor = this.prefs.editor;
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * On a ClassCastException from the underlying getter, the offending key is removed and
     * defValue is returned.
     */
    public final int getInt(String key, int defValue) {
        int value = defValue;
        try {
            value = this.prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            this.removeKey(key);
        }
        return value;
    }

    public final long getLong(String key, long defValue) {
        long value = defValue;
        try {
            value = this.prefs.getLong(key, defValue);
        } catch (ClassCastException e) {
            this.removeKey(key);
        }
        return value;
    }

    public final String getString(String key, String defValue) {
        String value = defValue;
        try {
            value = this.prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            this.removeKey(key);
        }
        return value;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        try {
            value = this.prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            this.removeKey(key);
        }
        return value;
    }

    /**
     * The Editor is the preferences' single instance, shared by all callers; the value is in
     * memory at once, and apply schedules the disk write for 250 ms later.
     */
    public final void putInt(String key, int value) {
        AsyncSharedPreferences.Editor e = this.prefs.editor;
        e.putInt(key, value);
        e.apply();
    }

    public final void putLong(String key, long value) {
        AsyncSharedPreferences.Editor e = this.prefs.editor;
        e.putLong(key, value);
        e.apply();
    }

    public final void putString(String key, String value) {
        AsyncSharedPreferences.Editor e = this.prefs.editor;
        e.putString(key, value);
        e.apply();
    }

    public final void putBoolean(String key, boolean value) {
        AsyncSharedPreferences.Editor e = this.prefs.editor;
        e.putBoolean(key, value);
        e.apply();
    }
}

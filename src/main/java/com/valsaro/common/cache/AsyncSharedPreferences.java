/*
 * Keeps a key-value map in memory, fills it once from an XML file on a background executor, and
 * writes it back asynchronously after edits. The constructor builds the file paths and queues a
 * loader that tries the temp, main and backup files in turn, then sets loaded and wakes waiters.
 * Every read and each Editor change first waits in awaitLoaded, then touches values under the
 * instance lock. Editor.apply posts a delayed message to the main thread, whose handler hands a
 * WriteToDiskTask to the same executor.
 */
package com.valsaro.common.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.common.util.ExecutorHolder;
import com.valsaro.common.util.config.XmlUtil;
import com.valsaro.common.util.device.AppStorage;
import com.valsaro.common.util.log.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class AsyncSharedPreferences {
    /**
     * Listeners notified after each Editor change; created lazily by addListener and null until
     * the first non-null listener is added.
     */
    public ArrayList<Listener> listeners;
    public Editor editor;
    MainHandler handler;
    /**
     * Live map guarded by the instance lock; starts empty and is replaced wholesale by the map
     * parsed at load time.
     */
    Map<String, Object> values;
    File file;
    ExecutorService executor;
    /**
     * Main file path plus a backup suffix; WriteToDiskTask moves the previous main file here
     * before installing the new one.
     */
    final File backupFile;
    /**
     * Path the writer writes first and the loader reads first, e.g. "/x/name" becomes
     * "/x/name.temp".
     */
    final File tempFile;
    /**
     * Set only by the loader runnable; awaitLoaded waits on the instance monitor while it is
     * false.
     */
    volatile boolean loaded;

    /**
     * Turns each message into a disk write; the owner is held weakly, so a pending message does
     * not keep the preferences reachable, and if it has been collected the write is dropped.
     */
    static final class MainHandler extends Handler {
        private WeakReference<AsyncSharedPreferences> owner;

        public MainHandler(AsyncSharedPreferences asy) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(asy);
        }

        @Override
        public final void handleMessage(Message msg) {
            AsyncSharedPreferences asy = this.owner.get();
            if (asy != null) {
                WriteToDiskTask task = new WriteToDiskTask(asy);
                asy.executor.execute(task);
            }
        }
    }

    public final class Editor {
        /**
         * Debounces writes: dropping any pending message 0 and posting a new one 250 ms ahead
         * means several apply calls within 250 ms of each other yield one write, 250 ms after the
         * last. Returns true at once, before anything reaches disk.
         */
        public final boolean apply() {
            AsyncSharedPreferences.this.handler.removeMessages(0);
            AsyncSharedPreferences.this.handler.sendEmptyMessageDelayed(0, 250);
            return true;
        }

        public final Editor remove(String key) {
            // Waits for loading first; otherwise the removal could hit the initial empty map that
            // the loader then replaces.
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                Iterator it;
                AsyncSharedPreferences.this.values.remove(key);
                // Listeners run synchronously on the calling thread with the instance lock held,
                // once per call, even when the key was absent.
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }

        /**
         * Same pattern as remove: wait for load, change the map under the lock, notify listeners;
         * nothing is written until apply is called.
         */
        public final Editor putFloat(String key, float value) {
            Iterator it;
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                AsyncSharedPreferences.this.values.put(key, Float.valueOf(value));
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }

        public final Editor putInt(String key, int value) {
            Iterator it;
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                AsyncSharedPreferences.this.values.put(key, Integer.valueOf(value));
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }

        public final Editor putLong(String key, long value) {
            Iterator it;
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                AsyncSharedPreferences.this.values.put(key, Long.valueOf(value));
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }

        public final Editor putString(String key, String value) {
            Iterator it;
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                AsyncSharedPreferences.this.values.put(key, value);
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }

        public final Editor putBoolean(String key, boolean value) {
            Iterator it;
            AsyncSharedPreferences.this.awaitLoaded();
            synchronized (AsyncSharedPreferences.this) {
                AsyncSharedPreferences.this.values.put(key, Boolean.valueOf(value));
                if (AsyncSharedPreferences.this.listeners != null && AsyncSharedPreferences.this.listeners.size() > 0) {
                    it = AsyncSharedPreferences.this.listeners.iterator();
                    while (it.hasNext()) {
                        ((Listener) it.next()).onChanged();
                    }
                }
            }
            return this;
        }
    }

    public interface Listener {
        void onChanged();
    }

    /**
     * Builds <data dir>/shared_prefs/<package>_<name>; for package "a.b" and name "cfg" the file
     * is shared_prefs/a.b_cfg, with no extension added. Throws IllegalArgumentException when the
     * combined name contains the platform separator, so the file always sits directly in that
     * directory.
     */
    private static File resolvePrefsFile(Context context, String fileName) {
        String root = AppStorage.getDataDirPath(context);
        String mode = context.getPackageName() + "_" + fileName;
        File fullPath = new File(root, "shared_prefs");
        if (mode.indexOf(File.separatorChar) < 0) {
            return new File(fullPath, mode);
        }
        throw new IllegalArgumentException("File " + fileName + " contains a path separator");
    }

    private static File appendSuffix(File prefsFile, String suffix) {
        return new File(prefsFile.getPath() + suffix);
    }

    private Object getValue(String key) {
        awaitLoaded();
        Object obj = null;
        synchronized (this) {
            obj = this.values.get(key);
        }

        return obj;
    }

    /**
     * Each typed getter returns defValue when the key is absent, maps to null, or holds another
     * boxed type: a stored Integer 5 read here hits the caught ClassCastException and yields
     * defValue, not 5.0.
     */
    public final float getFloat(String key, float defValue) {
        Float v = null;
        try {
            v = (Float) this.getValue(key);
        } catch (ClassCastException e) {
        }
        if (v != null) {
            return v.floatValue();
        }
        return defValue;
    }

    public final int getInt(String key, int defValue) {
        Integer v = null;
        try {
            v = (Integer) this.getValue(key);
        } catch (ClassCastException e) {
        }
        if (v != null) {
            return v.intValue();
        }
        return defValue;
    }

    public final long getLong(String key, long defValue) {
        Long v = null;
        try {
            v = (Long) this.getValue(key);
        } catch (ClassCastException e) {
        }
        if (v != null) {
            return v.longValue();
        }
        return defValue;
    }

    public final String getString(String key, String defValue) {
        String v = null;
        try {
            v = (String) this.getValue(key);
        } catch (ClassCastException e) {
        }
        if (v != null) {
            return v;
        }
        return defValue;
    }

    public final Map<String, ?> getAll() {
        awaitLoaded();
        HashMap hashMap = null;
        synchronized (this) {
            // Returns a copy so callers can iterate while other threads edit the live map; the
            // copy shares the value objects.
            hashMap = new HashMap(this.values);
        }
        return hashMap;
    }

    /**
     * Returns the parsed map, or null when the file does not exist or opening or parsing throws;
     * null makes replaceValues return false, so the loader moves to its next candidate. Errors
     * other than Exception are rethrown after the stream is closed.
     */
    final Map loadFromDisk(File file) {
        Map map = null;
        if (file.exists()) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("AsynSharedPreferences", "loadFile :" + file.getName());
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                map = XmlUtil.parseXml(in);
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AsynSharedPreferences", "loadFile Exception", e);
                }
                synchronized (this) {
                    if (this.listeners != null && this.listeners.size() > 0) {
                        for (Listener listener : this.listeners) {
                            new StringBuilder("loadFile Exception:").append(file.getName());
                        }
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                throw th;
            }
        }
        return map;
    }

    public final void addListener(Listener listener) {
        // Null is ignored, and a listener already present by reference identity is not added
        // twice.
        if (listener != null) {
            synchronized (this) {
                Iterator it;
                if (this.listeners == null) {
                    this.listeners = new ArrayList(1);
                }
                it = this.listeners.iterator();
                while (it.hasNext()) {
                    if (((Listener) it.next()) == listener) {
                        return;
                    }
                }
                this.listeners.add(listener);
            }
        }
    }

    public final boolean contains(String key) {
        boolean containsKey;
        awaitLoaded();
        synchronized (this) {
            containsKey = this.values.containsKey(key);
        }
        return containsKey;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        Boolean v = null;
        try {
            v = (Boolean) this.getValue(key);
        } catch (ClassCastException e) {
        }
        if (v != null) {
            return v.booleanValue();
        }
        return defValue;
    }

    /**
     * Installs the given map object itself as values, so later edits change it; null keeps the
     * current map and returns false.
     */
    final boolean replaceValues(Map map) {
        synchronized (this) {
            if (map == null) {
                return false;
            }
            this.values = map;
            return true;
        }
    }

    /**
     * Waits on this monitor for up to 5000 ms, released early by the loader's notifyAll. If the
     * timeout passes first, it returns with loaded still false and the caller reads whatever
     * values holds, which before loading is the empty initial map. Once loaded is true it returns
     * immediately.
     */
    final void awaitLoaded() {
        synchronized (this) {
            if (!this.loaded) {
                try {
                    wait(5000);
                } catch (InterruptedException e) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.error("AsynSharedPreferences", "get value time out, because wait for loading file");
                    }
                    if (this.listeners != null && this.listeners.size() > 0) {
                        for (Listener value : this.listeners) {
                        }
                    }
                    // After an interrupt loaded stays false, so later calls wait again and the
                    // loader still reads.
                }
            }
        }
    }

    public AsyncSharedPreferences(Context context, String name) {
        this(resolvePrefsFile(context, name), null);
    }

    public AsyncSharedPreferences(Context context, String name, Listener listener) {
        this(resolvePrefsFile(context, name), listener);
    }

    public AsyncSharedPreferences(File file) {
        this(file, null);
    }

    /**
     * All fields are set while holding this lock, and the loader locks the same object, so it
     * cannot read or replace values before construction finishes even if the executor starts it at
     * once.
     */
    private AsyncSharedPreferences(File file, Listener listener) {
        synchronized (this) {
            this.editor = new Editor();
            this.values = new HashMap();
            this.handler = new MainHandler(this);
            this.file = file;
            this.executor = ExecutorHolder.getExecutor();
            this.backupFile = appendSuffix(this.file, ".beifen");
            this.tempFile = appendSuffix(this.file, ".temp");
            // addListener skips null, so the constructors that pass no listener leave listeners
            // null.
            addListener(listener);
            this.loaded = false;
            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    synchronized (AsyncSharedPreferences.this) {
                        // Skips loading if the state is already marked loaded.
                        if (AsyncSharedPreferences.this.loaded) {
                            return;
                        }
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("AsynSharedPreferences", "readFromDiskRunnable begin:" + System.currentTimeMillis());
                        }
                        AsyncSharedPreferences prefs = AsyncSharedPreferences.this;
                        // Try the temp file, then the main file (twice), then the backup file
                        if (!prefs.replaceValues(prefs.loadFromDisk(prefs.tempFile))
                                && !prefs.replaceValues(prefs.loadFromDisk(prefs.file))
                                && !prefs.replaceValues(prefs.loadFromDisk(prefs.file))) {
                            prefs.replaceValues(prefs.loadFromDisk(prefs.backupFile));
                        }
                        // Set even when every candidate failed, in which case values keeps the
                        // empty map from the constructor.
                        AsyncSharedPreferences.this.loaded = true;
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("AsynSharedPreferences", "readFromDiskRunnable end:" + System.currentTimeMillis());
                        }
                        // Wakes every thread blocked in awaitLoaded; they continue once this block
                        // releases the lock.
                        AsyncSharedPreferences.this.notifyAll();
                    }
                }
            };
            // Submitted while the constructor still holds the lock, so the runnable blocks at its
            // synchronized block until the constructor returns.
            this.executor.execute(runnable);
        }
    }
}

package com.valsaro.common.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.valsaro.common.config.listener.ErrorHandler;
import com.valsaro.common.config.listener.ParseCallback;
import com.valsaro.common.config.parser.ConfigCache;
import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.common.config.parser.source.MapSource;
import com.valsaro.common.parser.base.ValueCache;
import com.valsaro.common.parser.model.Mode;
import com.valsaro.common.parser.model.ParseResult;
import com.valsaro.common.parser.model.ParseStatus;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.diagnostics.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Loads keyed entries from resource files and turns them into values through registered callbacks.
 */
public abstract class ConfigLoader {

    /**
     * Paths whose parse failures are collected and sent to CrashReporter; the set is shared by
     * every loader.
     */
    protected static HashSet<String> errorReportKeys = new HashSet<String>();
    /** Parsed values cached by path and field. */
    public ValueCache cache;
    /**
     * Maps an id to its ordered paths; earlier paths are searched first.
     */
    public SparseArray<ArrayList<String>> keyLists;
    private static final String TAG = "a";
    /**
     * Passed to every callback before parsing so the callback can look up values registered under
     * other ids.
     */
    protected Provider dataCallback = new Provider();
    private Context context;
    private MapSource parser = new StreamMapLoader();
    private SparseArray<ParseCallback<?>> adapters;
    // Parse results cached by path.
    private ConfigCache resultCache;

    public ConfigLoader() {
        adapters = new SparseArray<ParseCallback<?>>();
        cache = new ValueCache();
        resultCache = new ConfigCache();
        keyLists = new SparseArray<ArrayList<String>>();
        // init() runs inside the base constructor, before subclass field initializers, so it must
        // not rely on subclass fields.
        init();
    }

    protected abstract void init();

    protected abstract boolean hasContext();

    /**
     * Only used when hasContext() is true; it is created on the first load and kept afterwards.
     */
    protected Context createContext() {
        return null;
    }

    protected static int getMode() {
        return Mode.DEFAULT;
    }

    /**
     * merge maps in order.
     * The earlier map gets higher priority. Field with same name in a later map will be overridden.
     *
     * @param configs the maps to merge
     * @return a map contain all merged fields.
     */
    protected static HashMap<String, String> mergeMaps(ArrayList<HashMap<String, String>> configs) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (configs.size() == 0) {
            return map;
        }

        int size = configs.size();
        // Later maps go in first so earlier ones overwrite them, e.g. [{a=1}, {a=2, b=3}] gives
        // {a=1, b=3}.
        for (int i = size - 1; i >= 0; i--) {
            map.putAll(configs.get(i));
        }
        return map;
    }

    private static void logParseErrors(ArrayList<ParseStatus> statuses, String path) {
        // Nothing is built or reported until crash reporting has been set up.
        if (!CrashReporter.isInitialized()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("parse error:");
        for (ParseStatus status : statuses) {
            sb.append(status.bits);
            sb.append(",");
        }
        sb.append("with path:").append(path);
        CrashReporter.reportException(new Throwable(sb.toString()));
    }

    protected boolean shouldCache() {
        return true;
    }

    public static void addErrorReportKey(String key) {
        errorReportKeys.add(key);
    }

    public static void clearErrorReportKeys() {
        errorReportKeys.clear();
    }

    /**
     * If file fail to parse with given path, it will try 3 times by doing retry. If you are expecting frequent fail, this method
     * may take much longer than expect.
     *
     * @param path The path of the file to parse.
     * @return The parsed result. Might involve file reading and file parsing. Or return cached result.
     */
    private ParseResult loadResult(String path) {
        if (path == null) {
            return null;
        }
        // Without a context, a missing file also evicts its cached result, so a deleted file stops
        // serving old data.
        if (!hasContext() && !FileUtil.exists(path)) {
            removeResult(path);
            return null;
        }
        ParseResult result = null;
        // An empty path is never looked up in or stored into the result cache.
        if (!TextUtils.isEmpty(path)) {
            result = resultCache.map.get(path);
        }
        if (result == null) {
            // Statuses are collected only for paths registered through addErrorReportKey.
            boolean needStatuses = errorReportKeys.contains(path);
            ArrayList<ParseStatus> statuses = null;
            if (needStatuses) {
                statuses = new ArrayList<ParseStatus>();
            }

            HashMap<String, HashMap<String, String>> fields = null;
            // Try 3 times for file loading.
            for (int i = 0; i < 3; i++) {
                ParseStatus status = null;
                if (needStatuses) {
                    status = new ParseStatus();
                }

                if (hasContext()) {
                    if (context == null) {
                        context = createContext();
                    }
                    fields = parser.loadFromContext(context, path, true, status);
                } else {
                    fields = parser.loadFromPath(path, status);
                }
                // A non-null map ends the retries, and the status of the successful attempt is not
                // recorded.
                if (fields != null) {
                    break;
                }
                if (needStatuses) {
                    statuses.add(status);
                }
            }

            // After three failed attempts all three statuses are reported; null is not cached, so
            // the next call tries again.
            if (fields == null) {
                if (needStatuses) {
                    logParseErrors(statuses, path);
                }
                return null;
            }
            // A success after two failed attempts is still reported; a success after a single
            // failure is not.
            if (needStatuses && statuses.size() > 1) {
                logParseErrors(statuses, path);
            }

            result = new ParseResult(fields);
            if (!TextUtils.isEmpty(path)) {
                resultCache.map.put(path, result);
            }
        }
        return result;
    }

    /**
     * Get entry fields. Return a map contains field-value pairs.
     *
     * @param path A unique path to identify the resources.
     * @param key  A unique key to identify group of entry within resources.
     * @return A map of field-value pairs contains value for key.
     */
    protected final HashMap<String, String> getEntry(String path, String key) {
        ParseResult result = loadResult(path);

        if (result == null) {
            return null;
        }
        if (result.fields != null) {
            // Returns null when the file has no entry for key.
            return result.fields.get(key);
        }
        return null;
    }

    /**
     * Clear result cache of this resources.
     */
    public final void clearCache() {
        resultCache.map.clear();
    }

    public final void addCallback(int id, ParseCallback<?> callback) {
        if (callback != null) {
            // Null callbacks are ignored; SparseArray.append replaces any callback already
            // registered under the same id.
            adapters.append(id, callback);
        }
    }

    public final void registerKeys(int id, ArrayList<String> keys) {
        // An empty list is ignored; a non-empty one replaces all paths for the id, including those
        // added by addKey.
        if (keys.size() > 0) {
            keyLists.append(id, keys);
        }
    }

    /**
     * Remove a result from cache.
     *
     * @param path the path whose cached result is removed
     */
    public final void removeResult(String path) {
        resultCache.map.remove(path);
    }

    /**
     * Clear value cache.
     */
    public void clearMemory() {
        cache.entries.clear();
    }

    /**
     * Add a resource to be used as value source.
     *
     * @param key       ID for value to be used.
     * @param path      The path to resources to be used.
     */
    public final void addKey(int key, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        ArrayList<String> keys = keyLists.get(key);
        if (keys == null) {
            keys = new ArrayList<String>();
            keyLists.put(key, keys);
        }
        // New paths go last, so they are searched after every path registered earlier.
        keys.add(path);
    }

    public final Object getValue(int key, String field) {
        ArrayList<String> paths = keyLists.get(key);
        ParseCallback<?> callback = adapters.get(key);
        if (callback == null || paths == null) {
            return null;
        }

        HashMap<String, String> values = null;
        // The first path holding an entry for field wins, and no later path is read. This method
        // never uses the value cache.
        for (String path : paths) {
            values = getEntry(path, field);
            if (values != null) {
                break;
            }
        }
        if (values == null) {
            return null;
        }

        // The callback is shared per id, so the handler is set again before every parse.
        callback.setErrorHandler(dataCallback);
        return callback.onParsed(values, null);
    }

    /**
     * To get all values as a list.
     *
     * @param key ID of the registered paths and callback
     * @return An ArrayList of Pair objects in which containing data key and parsed result.
     */
    public final ArrayList<Pair<String, Object>> getAllValues(int key) {
        ArrayList<String> paths = keyLists.get(key);
        ParseCallback<?> callback = adapters.get(key);
        if (callback == null || paths == null) {
            return null;
        }

        ParseResult res = null;
        // Only the first path that loads is listed; entries from later paths are left out.
        for (String path : paths) {
            res = loadResult(path);
            if (res != null) {
                break;
            }
        }
        if (res == null) {
            return null;
        }

        if (res.fields == null) {
            return null;
        }

        ArrayList<Pair<String, Object>> result = new ArrayList<Pair<String, Object>>();

        Set<Entry<String, HashMap<String, String>>> entries = res.fields.entrySet();
        for (Entry<String, HashMap<String, String>> entry : entries) {
            callback.setErrorHandler(dataCallback);
            Object item = callback.onParsed(entry.getValue(), null);
            // Entries parsed to null are skipped, and the order follows HashMap iteration rather
            // than the file.
            if (item != null) {
                Pair<String, Object> pair = new Pair<String, Object>(entry.getKey(), item);
                result.add(pair);
            }
        }
        return result;
    }

    /**
     * Looks up and parses the value of a field for a registered id; handed to callbacks so they can resolve other values.
     */
    public final class Provider implements ErrorHandler {

        private Provider() {

        }

        @Override
        public final Object handleError(int id, String field) {
            ArrayList<String> keys = keyLists.get(id);
            ParseCallback<?> callback = adapters.get(id);
            // no paths or callback registered for this id
            if (keys == null || callback == null) {
                return null;
            }

            int mode = getMode();
            boolean enableCache = shouldCache();
            HashMap<String, String> values = null;
            String substituteFrom = null;
            if (mode == Mode.DEFAULT) {
                for (String key : keys) {
                    values = getEntry(key, field);
                    if (values != null) {
                        substituteFrom = key;
                        break;
                    }
                }
            } else {
                ArrayList<HashMap<String, String>> configs = new ArrayList<HashMap<String, String>>();
                for (String key : keys) {
                    getEntry(key, field);
                }
                if (configs.size() > 0) {
                    values = mergeMaps(configs);
                    substituteFrom = null;
                }
            }

            // The value cache is keyed by path, then field, and is only used when one path
            // supplied the entry.
            if (substituteFrom != null && enableCache) {
                HashMap<String, Object> cachedFields = cache.entries.get(substituteFrom);
                Object existed = null;
                if (cachedFields != null) {
                    existed = cachedFields.get(field);
                }
                if (existed != null) {
                    return existed;
                }
            }

            Object result = null;

            if (values != null) {
                callback.setErrorHandler(dataCallback);
                if (substituteFrom != null) {
                    result = callback.onParsed(values, null);
                    // Null results are not cached, so they are parsed again on every lookup.
                    if (result != null && enableCache) {
                        HashMap<String, Object> cachedFields = cache.entries.get(substituteFrom);
                        if (cachedFields == null) {
                            cachedFields = new HashMap<String, Object>();
                            cache.entries.put(substituteFrom, cachedFields);
                        }
                        cachedFields.put(field, result);
                    }
                } else {
                    result = callback.onParsed(values, null);
                }
            }
            return result;
        }
    }
}

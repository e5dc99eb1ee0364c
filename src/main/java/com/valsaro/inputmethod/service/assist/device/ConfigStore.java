/*
 * Keeps integer and string settings in static sorted maps, loaded lazily on first read from
 * built-in defaults and then from a key:value text file in the app's files directory. setContext
 * must run before the first getIntConfig or getStringConfig, because ensureLoaded takes the
 * directory from appContext and loads only once. Lines in the file override defaults with the same
 * key. Values that parse as integers go to the int map and all others go to the string map.
 * putIntConfig changes memory only, while saveConfig also rewrites the whole file from both maps.
 */
package com.valsaro.inputmethod.service.assist.device;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.util.device.AppStorage;
import com.valsaro.common.util.log.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public final class ConfigStore {
    private static final String TAG = "BlcConfig";
    /**
     * Zero-length array used only as the monitor guarding the one-time load in ensureLoaded.
     */
    private static final byte[] lock = new byte[0];
    private static Context appContext;
    private static boolean enabled = true;
    private static TreeMap<String, Integer> intConfigs;
    private static TreeMap<String, String> stringConfigs;
    /**
     * Full file path, set by loadConfigFile even when the file does not exist yet, so saveConfig
     * can create it later; while it is null, saveConfig writes nothing.
     */
    private static String configPath;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Updates memory only and does nothing before the first load, since intConfigs is still null
     * then; saveConfig is the call that persists.
     */
    public static void putIntConfig(String code, int value) {
        if (intConfigs != null && code != null) {
            intConfigs.put(code, value);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns 0 for an empty key or for a key with no stored value; the first read triggers
     * loading of both maps.
     */
    public static int getIntConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        ensureLoaded();
        if (intConfigs != null) {
            Integer value = intConfigs.get(key);
            if (value != null) {
                return value;
            }
            return 0;
        } else if (key.startsWith("0")) {
            return 0;
        } else if (key.startsWith("1")) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Defaults are filled before the file is read so file entries replace them; the null check
     * inside the lock lets only the first caller load, and later callers find the filled map.
     */
    private static void ensureLoaded() {
        synchronized (lock) {
            if (intConfigs == null) {
                intConfigs = new TreeMap<>();
                fillDefaults();
                loadConfigFile(AppStorage.getFilesDirPath(appContext));
            }
        }
    }

    /**
     * Writes nothing if called before the first load or if the config path was never set. Every
     * save truncates the file and writes all int entries, then all string entries, one "key:value"
     * line each in key order; for example, code "010008" with value 1 becomes the line "010008:1".
     */
    public synchronized static void saveConfig(String code, int value) {
        if (intConfigs != null && code != null) {
            intConfigs.put(code, value);
        }
        if (configPath != null && intConfigs != null && !intConfigs.isEmpty()) {
            FileWriter fw = null;
            try {
                // Passing false opens the file for overwrite, so after a save the file mirrors the
                // full in-memory state rather than growing with each save.
                fw = new FileWriter(configPath, false);
                Set<Entry<String, Integer>> set = intConfigs.entrySet();
                Iterator<Entry<String, Integer>> iterator = set.iterator();
                Entry<String, Integer> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    String key = entry.getKey();
                    Integer val = entry.getValue();
                    if (val != null) {
                        fw.write(key);
                        fw.write(":");
                        fw.write(String.valueOf(val));
                        fw.write("\n");
                    }
                }
                if (stringConfigs != null) {
                    Iterator<Entry<String, String>> stringIterator = stringConfigs.entrySet().iterator();
                    Entry<String, String> stringEntry;
                    while (stringIterator.hasNext()) {
                        stringEntry = stringIterator.next();
                        String key = stringEntry.getKey();
                        String strValue = stringEntry.getValue();
                        if (strValue != null) {
                            fw.write(key);
                            fw.write(":");
                            fw.write(strValue);
                            fw.write("\n");
                        }
                    }
                }
                // An IOException stops the write without being reported; the writer is still
                // closed in finally.
                fw.flush();
            } catch (IOException e) {

            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    /**
     * Built-in values used when the file lacks a key; a key put twice keeps the value of its last
     * put.
     */
    private static void fillDefaults() {
        intConfigs.put("010001", 1);
        intConfigs.put("010002", 1);
        intConfigs.put("010003", 1);
        intConfigs.put("010004", 1);
        intConfigs.put("010005", 1);
        intConfigs.put("010006", 1);
        intConfigs.put("010007", 1);
        intConfigs.put("010008", 0);
        intConfigs.put("010029", 0);
        intConfigs.put("010021", 1);
        intConfigs.put("010022", 1);
        intConfigs.put("010023", 1);
        intConfigs.put("010024", 1);
        intConfigs.put("010025", 1);
        intConfigs.put("010026", 1);
        intConfigs.put("030001", 1);
        intConfigs.put("030003", 1);
        intConfigs.put("010011", 0);
        intConfigs.put("010027", 1);
        intConfigs.put("010028", 1);
        intConfigs.put("030004", 1);
        intConfigs.put("010030", 0);
        intConfigs.put("010031", 0);
        intConfigs.put("010032", 0);
        intConfigs.put("010033", 0);
        intConfigs.put("010034", 0);
        intConfigs.put("010035", 1);
        intConfigs.put("110071", 0);
        intConfigs.put("110001", 1);
        intConfigs.put("110002", 0);
        intConfigs.put("110003", 3);
        intConfigs.put("110004", -1);
        intConfigs.put("110005", 2);
        intConfigs.put("110006", -1);
        intConfigs.put("110017", -1);
        intConfigs.put("110007", 2);
        intConfigs.put("110008", 0);
        intConfigs.put("110009", 2);
        intConfigs.put("110010", 0);
        intConfigs.put("110011", 0);
        intConfigs.put("110028", 0);
        intConfigs.put("110013", 0);
        intConfigs.put("110012", 0);
        intConfigs.put("110019", 0);
        intConfigs.put("110020", 0);
        intConfigs.put("110022", 0);
        intConfigs.put("110023", 0);
        intConfigs.put("110024", 0);
        intConfigs.put("110025", 0);
        intConfigs.put("110027", 2);
        intConfigs.put("110034", 0);
        intConfigs.put("110035", 1);
        intConfigs.put("110036", 0);
        intConfigs.put("110030", 7);
        intConfigs.put("110031", 7);
        intConfigs.put("110026", 1);
        intConfigs.put("110054", 1);
        intConfigs.put("110065", 1);
        intConfigs.put("110066", 1);
        intConfigs.put("110075", 1);
        intConfigs.put("110014", 0);
        intConfigs.put("110015", 0);
        intConfigs.put("110016", 0);
        intConfigs.put("110052", 2);
        intConfigs.put("110053", 2);
        intConfigs.put("110018", 0);
        intConfigs.put("110021", -1);
        intConfigs.put("110029", -1);
        intConfigs.put("110033", -1);
        intConfigs.put("110037", -1);
        intConfigs.put("110038", 0);
        intConfigs.put("110039", -1);
        intConfigs.put("110040", 1);
        intConfigs.put("110043", 1);
        intConfigs.put("110050", 0);
        intConfigs.put("110051", 0);
        intConfigs.put("110041", 0);
        intConfigs.put("110042", 0);
        intConfigs.put("110047", 0);
        intConfigs.put("110049", 1);
        intConfigs.put("110046", 0);
        intConfigs.put("110045", 0);
        intConfigs.put("110076", 0);
        intConfigs.put("210001", 1);
        intConfigs.put("110055", 0);
        intConfigs.put("110056", 0);
        intConfigs.put("110057", 2);
        intConfigs.put("110078", 0);
        intConfigs.put("110079", 0);
        intConfigs.put("110081", 1);
        intConfigs.put("110059", 0);
        intConfigs.put("110061", 0);
        intConfigs.put("110060", 0);
        intConfigs.put("110062", 1);
        intConfigs.put("110068", 1);
        intConfigs.put("110067", 0);
        intConfigs.put("110083", 1);
        intConfigs.put("110084", 7);
        intConfigs.put("110088", 0);
        intConfigs.put("110086", 24);
        intConfigs.put("110069", 0);
        intConfigs.put("110070", 0);
        intConfigs.put("110058", 0);
        intConfigs.put("110080", 1);
        intConfigs.put("110081", 1);
        intConfigs.put("110082", 0);
        intConfigs.put("400001", 1);
        intConfigs.put("110087", 1);
        intConfigs.put("110089", 1);
        intConfigs.put("110090", 1);
        intConfigs.put("110091", 3);
        intConfigs.put("110092", 1);

        // Dumps all defaults on one debug line as "key:value;" pairs.
        if (DebugLog.isEnabled()) {
            StringBuilder builder = new StringBuilder();
            for (Entry<String, Integer> entry : intConfigs.entrySet()) {
                builder.append(entry.getKey())
                        .append(":")
                        .append(entry.getValue())
                        .append(";");
            }
            DebugLog.debug(TAG, builder.toString());
        }
    }

    /**
     * True only for keys starting with "0" whose value is exactly 1; for example, "010001" with
     * its default 1 gives true, while "110001" gives false whatever its value.
     */
    public static boolean isFlagOn(String key) {
        return !TextUtils.isEmpty(key) && key.startsWith("0") && getIntConfig(key) == 1;
    }

    /**
     * Only file values that failed integer parsing land in this map, so keys that exist only in
     * the defaults give null.
     */
    public static String getStringConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ensureLoaded();
        if (stringConfigs != null) {
            return stringConfigs.get(key);
        }
        return null;
    }

    private static void loadConfigFile(String storagePath) {
        if (storagePath == null) {
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "initConfig begin time = " + System.currentTimeMillis());
        }

        // Adds a trailing separator so the file name joins as a child of the directory.
        if (!storagePath.endsWith(File.separator)) {
            storagePath += File.separator;
        }
        configPath = storagePath + "iFlytekIME.cfg";
        FileInputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(configPath);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = null;
            String[] splits = null;
            while ((line = br.readLine()) != null) {
                // A line must split into exactly two parts: "110003:5" is kept, "a:b:c" gives
                // three parts and is ignored, and "key:" gives one part because split drops
                // trailing empty strings.
                splits = line.split(":");
                if (DebugLog.isEnabled()) {
                    DebugLog.verbose(TAG, line);
                }
                if (splits != null && splits.length == 2) {
                    boolean succ = false;
                    try {
                        int value = Integer.parseInt(splits[1]);
                        // A parsed integer replaces any default stored under the same key.
                        intConfigs.put(splits[0], value);
                        succ = true;
                    } catch (NumberFormatException e) {
                    }

                    // 非整数值按字符串配置保存
                    if (!succ) {
                        if (stringConfigs == null) {
                            stringConfigs = new TreeMap<>();
                        }
                        stringConfigs.put(splits[0], splits[1]);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // Closed from the outermost wrapper inward, each in its own try so one failing close
            // doesn't skip the others.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "initConfig end time = " + System.currentTimeMillis());
            }
        }
    }
}

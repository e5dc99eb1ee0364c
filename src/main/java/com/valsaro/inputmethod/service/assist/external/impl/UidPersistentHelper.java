/*
 * Works out a terminal uid when constructed by trying three sources in order: the settings store,
 * a system property, and then two ini files that are read on a background task. Once a non-empty
 * uid turns up, setUid stores it in settings, copies it to the system property when the value
 * differs, and queues a write of it to both ini files, so the other stores follow the first source
 * that had a value. The static lock serialises uid lookups and updates across instances. File
 * reads and writes are synchronized on the instance, so they never overlap each other.
 */
package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.storage.StoragePaths;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.common.util.device.PropertyUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.config.IniConfig;

import java.io.File;
import java.util.HashMap;

public final class UidPersistentHelper {

    /**
     * Passed to PropertyUtils and IniConfig to read and write the system property and the ini
     * files.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance: constructors and setUid calls on different
     * helpers take turns.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Holds the current uid; it is written from background tasks, hence volatile.
     */
    private volatile String uid;
    /**
     * Set while a file-read task started by this instance is pending, and cleared by
     * loadUidAtThread.
     */
    private volatile boolean isReading;
    /**
     * Set while a file-write task is pending, and cleared by that task once both files are
     * written.
     */
    private volatile boolean isWriting;

    public UidPersistentHelper(Context context) {
        this.context = context;

        uid = "";
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "initUid");
        }

        synchronized (lock) {
            // A value from settings is still passed through setUid, so the system property and
            // both files are brought in line with it.
            uid = AssistSettings.getTerminalUid();
            if (TextUtils.isEmpty(uid)) {
                // The system property is the second source and is only consulted when settings
                // hold nothing.
                uid = PropertyUtils.getSystemProperty(this.context, "minebex_ime_uid");
                if (TextUtils.isEmpty(uid)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("UidPersistentHelper", "querySdUidAtThread mIsReading = " + isReading);
                    }
                    // Does not start a second read task while one from this instance is still
                    // pending.
                    if (!isReading) {
                        isReading = true;
                        // The file lookup runs off the calling thread, so the constructor returns
                        // at once and uid is only filled in if loadUidAtThread finds a value.
                        TaskRunner.execute(this::loadUidAtThread);
                    }
                } else {
                    setUid(uid);
                }
            } else {
                setUid(uid);
            }
        }
    }

    /**
     * The primary ini location: querySdUid checks it first and saveUidToFiles writes it first.
     */
    private static String getAppConfigPath() {
        return StoragePaths.getRootPath() + "beibeiconfig.ini";
    }

    /**
     * Returns "" when the file is missing or has no CONFIG section; it can return null when the
     * section lacks the key, which callers treat as empty through TextUtils.isEmpty.
     */
    private String readUidFile(String name) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "querySdUid name = " + name);
        }

        File configFile = new File(name);
        if (!configFile.exists()) {
            return "";
        }
        IniConfig iniConfig = new IniConfig(context, name, false);
        HashMap<String, String> configMap = iniConfig.getSection("CONFIG");
        if (configMap != null) {
            return configMap.get("minebex_ime_uid");
        }
        return "";
    }

    /**
     * Creates the parent directories and the file when absent, then writes the CONFIG section. Any
     * exception is swallowed, so a failure on one path does not stop the write to the other.
     */
    private static void writeUidFile(String uid, String name) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "saveSdUid uid = " + uid + ", name = " + name);
        }
        try {
            File saveFile = new File(name);
            if (!new File(saveFile.getParent()).exists()) {
                new File(saveFile.getParent()).mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            FileUtil.writeFile(name, buildConfigContent(uid).getBytes(), true, false);
        } catch (Exception ignore) {
        }
    }

    /**
     * Produces the same section and key that readUidFile looks up, so a written file can be read
     * back.
     */
    private static String buildConfigContent(String str) {
        StringBuffer buffer = new StringBuffer();
        StringUtil.appendSection(buffer, "CONFIG");
        StringUtil.appendKeyValue(buffer, "minebex_ime_uid", str);
        return buffer.toString();
    }

    /**
     * A hidden folder under the external storage root, used as the second location.
     */
    private static String getSdCardConfigPath() {
        String sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdRootPath + File.separator + ".minebexIme" + File.separator + "beibeiconfig.ini";
    }

    /**
     * Empty or null values are ignored, so a failed lookup never erases a known uid. Settings are
     * always updated, the system property only when it differs, and then a file write is queued.
     */
    private void setUid(String value) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "setUid uid = " + value);
        }

        synchronized (lock) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            uid = value;
            AssistSettings.setTerminalUid(uid);
            String oldValue = PropertyUtils.getSystemProperty(context, "minebex_ime_uid");
            if (!uid.equals(oldValue)) {
                PropertyUtils.setSystemProperty(context, "minebex_ime_uid", uid);
            }
            saveUidAsync(uid);
        }
    }

    /**
     * Shares the instance monitor with saveUidToFiles, so a file read cannot interleave with a
     * file write on this helper.
     */
    private synchronized String querySdUid() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "querySdUid");
        }
        // The app config file wins when both files hold a uid; the external storage file is only a
        // fallback.
        String uid = readUidFile(getAppConfigPath());
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        uid = readUidFile(getSdCardConfigPath());
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        return "";
    }

    private void saveUidAsync(String uid) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "saveUidAtThread mIsWriting = " + isWriting);
        }

        // When a write is already pending, this call schedules nothing, so the uid passed here is
        // not written by it.
        if (!isWriting) {
            isWriting = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    saveUidToFiles(uid);
                    // Cleared only after both files are written, which lets a later setUid
                    // schedule a new write.
                    isWriting = false;
                }
            });
        }
    }

    /**
     * Runs on a TaskRunner thread. The disk read happens outside the lock, so other instances are
     * not held up by file I/O.
     */
    private void loadUidAtThread() {
        String uid = querySdUid();
        synchronized (lock) {
            if (!TextUtils.isEmpty(uid)) {
                this.uid = uid;
                // setUid repeats the assignment and also pushes the found value to settings, the
                // property and both files.
                setUid(uid);
            }
        }
        // Reset even when no uid was found, so that a later instance can try the files again.
        isReading = false;
    }

    /**
     * Writes the app config path first and the external storage path second.
     */
    private synchronized void saveUidToFiles(String uid) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("UidPersistentHelper", "saveSdUid uid = " + uid);
        }
        writeUidFile(uid, getAppConfigPath());
        writeUidFile(uid, getSdCardConfigPath());
    }
}

/*
 * Writes a snapshot of the preferences map to the temp file as XML, then rotates files: the old
 * backup is deleted, the main file becomes the backup, and the temp file becomes the main file.
 * The loader reads temp, then main, then backup, the same paths these steps pass through. On an
 * Exception the temp file is deleted and the error logged. The task runs on the executor,
 * scheduled by the main-thread handler after apply.
 */
package com.valsaro.common.cache;

import com.valsaro.common.util.config.XmlUtil;
import com.valsaro.common.util.log.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

final class WriteToDiskTask implements Runnable {
    final AsyncSharedPreferences prefs;

    WriteToDiskTask(AsyncSharedPreferences aSharedPrefs) {
        this.prefs = aSharedPrefs;
    }

    @Override
    public final void run() {
        HashMap map;
        synchronized (this.prefs) {
            // Copies under the prefs lock so serialization does not block readers and editors;
            // changes made after this copy reach disk only with a later write.
            map = new HashMap(this.prefs.values);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("AsynSharedPreferences", "writeToDiskRunnable begin:" + System.currentTimeMillis());
        }
        OutputStream outputStream = null;
        try {
            outputStream = this.tryToCreateStream();
            if (outputStream == null) {
                // No directory for the temp file: nothing is written, and the end-of-run log is
                // skipped.
                return;
            } else {
                XmlUtil.writeXml(map, outputStream);
                // Rename results are only logged and never stop the next step, so on a first write
                // with no main file yet the two earlier steps fail and the temp file still becomes
                // the main file.
                boolean ret = this.prefs.backupFile.delete();
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AsynSharedPreferences", "mBackupFile.delete(): ret = " + String.valueOf(ret));
                }
                ret = this.prefs.file.renameTo(this.prefs.backupFile);
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AsynSharedPreferences", "mFile.renameTo(mBackupFile): ret = " + String.valueOf(ret));
                }
                ret = this.prefs.tempFile.renameTo(this.prefs.file);
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("AsynSharedPreferences", "mTmpFile.renameTo(mFile):" + this.prefs.file.getName() + ", ret = " + ret);
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Deletes the temp file after a failed write so the loader, which tries it first,
                // does not read it.
                this.prefs.tempFile.delete();
            } catch (Exception ignored) {
            }
            synchronized (this) {
                if (this.prefs.listeners != null) {
                    int size = this.prefs.listeners.size();
                    if (size > 0) {
                        Iterator it = this.prefs.listeners.iterator();
                        while (it.hasNext()) {
                            AsyncSharedPreferences.Listener value = (AsyncSharedPreferences.Listener) it.next();
                            new StringBuilder("writeFile Exception:").append(this.prefs.file.getName());
                        }
                    }
                }
            }
            if (DebugLog.isEnabled()) {
                DebugLog.debug("AsynSharedPreferences", "writeFile Exception", e);
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug("AsynSharedPreferences", "writeToDiskRunnable end:" + System.currentTimeMillis());
        }
    }

    /**
     * Opens the temp file for overwrite, creating its parent directory if needed; mkdir creates
     * one level only, so a missing grandparent makes this return null.
     */
    private OutputStream tryToCreateStream() throws FileNotFoundException {
        OutputStream stream;
        File file = this.prefs.tempFile;
        if (file.exists() || file.getParentFile().exists() || file.getParentFile().mkdir()) {
            stream = new FileOutputStream(file);
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.error("AsynSharedPreferences", "Couldn't create directory for SharedPreferences file " + String.valueOf(file));
            }
            stream = null;
        }
        return stream;
    }
}

/*
 * Worker task that installs a downloaded hot dictionary by copying it to hot_dict.dic in the app
 * files directory. It then reports the outcome to FileInstaller's main-thread handler with message
 * code 4, which forwards it to the update callback with code 6.
 */
package com.valsaro.inputmethod.input.ime;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;

import java.io.File;

final class HotDictInstallTask implements Runnable {
    final String path;
    final UpdateCallback callback;
    final FileInstaller installer;
    final String key;

    HotDictInstallTask(FileInstaller installer, String path, String key, UpdateCallback updateCallback) {
        this.installer = installer;
        this.path = path;
        this.key = key;
        this.callback = updateCallback;
    }

    @Override
    public final void run() {
        int resultCode;
        InnerPreferences preferences = this.installer.inputService.preferences;
        String dictPath = FileUtil.getFilesDir(this.installer.context.getApplicationContext()) + File.separator + "hot_dict.dic";
        // Success needs both the copy and the engine loading the copied hot dictionary (query 12,
        // loadHotDictionary). Otherwise any partial copy is deleted and 255 is reported.
        if (FileUtil.copyFile(this.path, dictPath, true) && this.installer.dictionary.isLoaded()) {
            preferences.setHotWordTimestamp(preferences.hotWordTimestamp);
            resultCode = 0;
        } else {
            File file = new File(dictPath);
            if (file.exists()) {
                file.delete();
            }
            resultCode = 255;
        }
        // The downloaded source file is deleted whatever the outcome, so a failed install cannot
        // be retried from it. The request still carries its path.
        File sourceFile = new File(this.path);
        if (sourceFile.exists()) {
            sourceFile.delete();
        }
        AsyncLoader.LoadRequest loadRequest = new AsyncLoader.LoadRequest();
        loadRequest.key = this.key;
        // 0 means success and 255 means failure, and the handler passes the value unchanged to the
        // callback.
        loadRequest.flags = resultCode;
        loadRequest.path = this.path;
        loadRequest.payload = this.callback;
        this.installer.handler.sendMessage(this.installer.handler.obtainMessage(4, loadRequest));
    }
}

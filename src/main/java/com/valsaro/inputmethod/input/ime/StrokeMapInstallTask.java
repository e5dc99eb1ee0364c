/*
 * Worker task that replaces the stroke map file from a downloaded path through StrokeMapManager.
 * It posts the result to FileInstaller's handler as message code 1.
 */
package com.valsaro.inputmethod.input.ime;

import com.valsaro.inputmethod.input.emoticon.download.StrokeMapManager;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;

final class StrokeMapInstallTask implements Runnable {
    final String path;
    final UpdateCallback callback;
    final FileInstaller installer;
    final String key;

    StrokeMapInstallTask(FileInstaller installer, String path, UpdateCallback updateCallback, String key) {
        this.installer = installer;
        this.path = path;
        this.callback = updateCallback;
        this.key = key;
    }

    @Override
    public final void run() {
        // The result is 0 on success and 255 on failure. On 0, the handler resets the dictionary,
        // sets mode code 35 and shows the completion toast.
        int resultCode = StrokeMapManager.updateMapFile(this.path, this.installer.context.getApplicationContext()) ? 0 : 255;
        AsyncLoader.LoadRequest loadRequest = new AsyncLoader.LoadRequest();
        loadRequest.flags = resultCode;
        loadRequest.payload = this.callback;
        loadRequest.path = this.path;
        loadRequest.key = this.key;
        this.installer.handler.sendMessage(this.installer.handler.obtainMessage(1, loadRequest));
    }
}

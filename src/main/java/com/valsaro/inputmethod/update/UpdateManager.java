/*
 * Wraps the HBUpdateAgent update library. The constructor sets non-forced, silent mode and
 * initialises the agent with a context. checkUpdate starts a version check and forwards its code
 * and response to an UpdateCallback. downloadUpdate starts downloading a given response and
 * forwards only the completion result. UpdatePresenter builds one before any check, so the agent
 * is initialised before the static method uses it.
 */
package com.valsaro.inputmethod.update;

import android.content.Context;

import com.valsaro.android.update.DownloadListener;
import com.valsaro.android.update.HBUpdateAgent;
import com.valsaro.android.update.HBUpdateConfig;
import com.valsaro.android.update.model.UpdateResponse;

public final class UpdateManager {
    private final Context context;

    public UpdateManager(Context context) {
        this.context = context;
        HBUpdateConfig.setUpdateForce(false);
        HBUpdateConfig.setUpdateSilent(true);
        HBUpdateAgent.init(context);
    }

    public static void checkUpdate(UpdateCallback callback) {
        HBUpdateConfig.setIsCheck(true);
        // The listener is set on the shared agent for every check.
        HBUpdateAgent.getInstance().setUpdateListener(
                (code, response) -> dispatchUpdate(callback, code, response));
        HBUpdateAgent.getInstance().update();
    }

    private static void dispatchUpdate(UpdateCallback callback, int code, UpdateResponse response) {
        callback.onUpdateResult(code, response);
    }

    public final void downloadUpdate(UpdateResponse response, final DownloadCallback callback) {
        HBUpdateAgent.getInstance().setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadComplete(int result) {
                // Only completion is forwarded, and a null callback is tolerated; start and
                // progress events are ignored.
                if (callback != null)
                    callback.onComplete(result);
            }

            @Override
            public final void onDownloadProgress(int progress) {
            }

            @Override
            public final void onDownloadStart() {

            }
        });
        HBUpdateAgent.getInstance().startDownload(response);
    }

    interface DownloadCallback {
        void onComplete(int result); // 1 complete
    }

    interface UpdateCallback {
        void onUpdateResult(int code, UpdateResponse response);
    }
}

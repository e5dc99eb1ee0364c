/*
 * Finishes downloaded-file installs on the main thread and launches APK installation. Install
 * tasks such as HotDictInstallTask and StrokeMapInstallTask build an AsyncLoader.LoadRequest whose
 * flags are 0 on success. They post it to InstallHandler, whose message code picks the follow-up:
 * 1 for the stroke map, 2 for the district lexicon and 4 for the hot dictionary. Only context and
 * handler are set by the constructor, so dictionary, settings, host and inputService must be
 * assigned before tasks run.
 */
package com.valsaro.inputmethod.input.ime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.inputmethod.input.mode.InputModeController;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.AsyncLoader;
import com.valsaro.inputmethod.service.engine.InputEngineProxy;
import com.valsaro.inputx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class FileInstaller {
    AppComponents inputService;
    InputModeController settings;
    InstallHandler handler;
    Context context;
    AssistClient assistService;
    InputEngineProxy dictionary;
    DialogHost host;

    // Delivers install results on the main thread
    static final class InstallHandler extends Handler {
        /**
         * Weak reference, so queued messages do not keep the installer alive. Once the installer
         * is collected, its messages are dropped.
         */
        private WeakReference<FileInstaller> installerRef;

        public InstallHandler(FileInstaller installer) {
            // Bound to the main looper, so toasts and callbacks run on the main thread whichever
            // thread posts.
            super(Looper.getMainLooper());
            this.installerRef = new WeakReference<>(installer);
        }

        @Override
        public final void handleMessage(Message message) {
            FileInstaller installer = this.installerRef.get();
            if (installer != null) {
                switch (message.what) {
                    case 1:
                        AsyncLoader.LoadRequest loadRequest = (AsyncLoader.LoadRequest) message.obj;
                        if (loadRequest.flags == 0) {
                            installer.dictionary.reset();
                            installer.settings.setModeCode(35);
                            installer.host.showToastTip(R.string.message_downlaod_stroke_complete);
                        } else {
                            installer.host.showToastTip(R.string.message_downlaod_stroke_install_error);
                        }
                        // The update callback runs for success and failure alike, with the flags,
                        // key and path from the task. This case passes 5, while the district case
                        // passes 2 and the hot dictionary case passes 6.
                        loadRequest.payload.onFileUpdate(5, loadRequest.key, loadRequest.path, loadRequest.flags);
                        return;
                    case 2:
                        AsyncLoader.LoadRequest districtRequest = (AsyncLoader.LoadRequest) message.obj;
                        // A failed district install shows no toast, and only the callback reports
                        // it.
                        if (districtRequest.flags == 0) {
                            installer.host.showToastTip(R.string.district_lexicon_install_success);
                        }
                        districtRequest.payload.onFileUpdate(2, districtRequest.key, districtRequest.path, districtRequest.flags);
                        return;
                    case 4:
                        AsyncLoader.LoadRequest hotDictRequest = (AsyncLoader.LoadRequest) message.obj;
                        hotDictRequest.payload.onFileUpdate(6, hotDictRequest.key, hotDictRequest.path, hotDictRequest.flags);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public FileInstaller(Context context) {
        this.context = context;
        if (this.handler == null) {
            this.handler = new InstallHandler(this);
        }
    }

    /**
     * Static: it needs only a context and an APK file path. Nothing happens when no activity can
     * handle the intent.
     */
    public static void installApk(Context context, String path) {
        Uri uri;
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(path));
            // Flags 1 and 2 are FLAG_GRANT_READ_URI_PERMISSION and
            // FLAG_GRANT_WRITE_URI_PERMISSION.
            intent.addFlags(1);
            intent.addFlags(2);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is required when starting an activity
            // from a non-activity context such as a service.
            intent.addFlags(268435456);
        } else {
            uri = Uri.parse("file://" + path);
            intent.addFlags(268435456);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // setFlags replaces every flag set above with NEW_TASK alone, so access to the content URI
        // comes from the explicit grants below.
        intent.setFlags(268435456);
        if (AppInfoUtils.hasActivityFor(intent, context)) {
            // 65536 is MATCH_DEFAULT_ONLY. Mode 3 in the grant is read plus write, given to each
            // matching package.
            List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, 65536);
            if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
                for (ResolveInfo resolveInfo : queryIntentActivities) {
                    context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
                }
            }
            context.startActivity(intent);
        }
    }
}

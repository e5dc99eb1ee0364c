/*
 * Tracks apps whose download reaches the waiting-to-install stage and drops them once the system
 * reports the package as added. Only onTaskPaused forwards to onStatusChanged, and only for tasks
 * of type 8. Status 4 records the "package_name" extra in pendingPackages, and status 7 registers
 * packageAddedReceiver and arms a 30-minute timeout on the main-thread TimeoutHandler. The
 * receiver removes installed names from pendingPackages, and the timeout unregisters the receiver.
 * So registered, pendingPackages and timeoutHandler are shared between the task callbacks, the
 * receiver and the handler.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskObserver;
import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the package names of finished app downloads until the package gets installed.
 */
public final class DownloadInstallLogHelper implements DownloadTaskObserver {
    private static final String TAG = "DownloadInstallLogHelper";

    // 监听package变化的广播
    protected BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // The data string has the form "package:<name>", so cutting the scheme prefix
                // leaves the bare name; "package:a.b" yields "a.b".
                final String packageName = intent.getDataString().substring("package:".length());
                // 已安装的包不再保留在pending列表中
                if (packageName != null && pendingPackages != null && pendingPackages.contains(packageName)) {
                    pendingPackages.remove(packageName);
                }
            }
        }
    };

    private Context context;
    /**
     * Keeps the receiver registered at most once; the timeout handler unregisters it and clears
     * the flag.
     */
    private boolean registered = false;
    /**
     * Created lazily on the first finished download. Being volatile, the new list reference is
     * visible to the receiver, which runs apart from the task callbacks.
     */
    private volatile List<String> pendingPackages;
    private DeviceInfoProvider downloadService;

    private TimeoutHandler timeoutHandler;

    public DownloadInstallLogHelper(Context context, DeviceInfoProvider downloadService) {
        this.context = context;
        this.downloadService = downloadService;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onTaskAdded(DownloadTaskInfo taskInfo) {
    }

    @Override
    public void onTaskUpdated(DownloadTaskInfo taskInfo) {
    }

    @Override
    public void onTaskPaused(DownloadTaskInfo taskInfo) {
        // Null tasks and tasks of any type other than 8 are ignored.
        if (taskInfo == null || taskInfo.type != 8) {
            return;
        }
        onStatusChanged(taskInfo.status, taskInfo);
    }

    @Override
    public void onTaskFinished(DownloadTaskInfo taskInfo) {
    }

    /**
     * Statuses other than 4 and 7 only produce the debug log.
     */
    private void onStatusChanged(int newStatus, DownloadTaskInfo taskInfo) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onStatusChanged(), status is " + newStatus);
        }

        switch (newStatus) {
            // 下载完成：记录包名
            case 4:
                if (taskInfo.extras != null) {
                    String packageName = taskInfo.extras.getString("package_name");
                    if (!TextUtils.isEmpty(packageName)) {
                        if (pendingPackages == null) {
                            pendingPackages = new ArrayList<>();
                        }
                        // The contains check keeps each package name in the list once, even if
                        // status 4 is reported repeatedly.
                        if (!pendingPackages.contains(packageName)) {
                            pendingPackages.add(packageName);
                        }
                    }
                }
                break;
            // 等待安装：监听安装广播，30分钟后取消监听
            case 7:
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "regesterAddReceiver()");
                }
                if (!registered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addDataScheme("package");
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    context.registerReceiver(packageAddedReceiver, filter);
                    registered = true;
                }
                if (timeoutHandler == null) {
                    timeoutHandler = new TimeoutHandler(this);
                }
                // Removing any pending timeout before posting a new one restarts the window
                // (1800000 ms = 30 × 60 × 1000) on every status-7 event, instead of stacking
                // several timers.
                timeoutHandler.removeMessages(0);
                timeoutHandler.sendEmptyMessageDelayed(0, 1800000L);
                break;
        }
    }

    /**
     * Runs on the main looper and reaches its owner only through a WeakReference, so a queued
     * timeout does not keep the helper reachable.
     */
    static final class TimeoutHandler extends Handler {
        private WeakReference<DownloadInstallLogHelper> owner;

        public TimeoutHandler(DownloadInstallLogHelper owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadInstallLogHelper cache = owner.get();
            switch (msg.what) {
                case 0:
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "unregesterAddReceiver()");
                    }
                    // 超时后取消安装广播的监听
                    if (cache.registered) {
                        cache.context.unregisterReceiver(cache.packageAddedReceiver);
                        cache.registered = false;
                    }
                    // Drops any other queued timeout messages for this handler once the receiver
                    // has been handled.
                    cache.timeoutHandler.removeMessages(0);
                    break;
            }
        }
    }
}

/*
 * Starts downloads through a remote IAssistBinder and drives a TaskListener's dialogs from the
 * service's callbacks. A task begins in addTaskWithExtras, which splits the flags into a type word
 * and request flags and records a single DownloadRequest. It then either asks for confirmation or
 * submits the task to the binder. The binder calls back into one DownloadObserverDispatcher, which
 * fans events out by task type, and statusObserver turns them into messages for DownloadHandler on
 * the main looper. The handler acts only on events whose id matches the current request URL.
 * request, downloadType, finished and silentMode are shared state that each new task overwrites.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.common.util.view.DialogUtil;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskObserver;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskEventListener;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskListener;
import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载帮助类，封装了一些方法
 */
public final class DownloadHelper implements DownloadTaskService {

    private Context context;
    private IAssistBinder downloadManager;
    /**
     * Registered with the binder once, lazily by ensureObserver, and dropped by clearTasks.
     */
    private DownloadObserverDispatcher observer;
    /**
     * Created by addListener for a non-null listener. While it is null, statusObserver drops every
     * event.
     */
    private DownloadHandler handler;
    TaskListener dialogCallback;
    /**
     * The one task this helper tracks. Each new start replaces it, and onStart sets it to null.
     */
    DownloadRequest request;
    /**
     * Holds the high 16 bits of the caller's flags (the type word), not request.flags. onStop
     * clears its 0xF00000 bits.
     */
    int downloadType;
    /**
     * Set by onStop and reset by each new start. While set, isInstallPending is false.
     */
    private boolean finished;
    /**
     * When true, startDownload shows a confirmation dialog instead of submitting.
     */
    boolean silentMode;

    public DownloadHelper(Context context, IAssistBinder binder) {
        this.context = context;
        this.downloadManager = binder;
    }

    /**
     * Does nothing when there is no binder, since ensureObserver then leaves observer null.
     */
    private void addObserver(int category, TaskEventListener listener) {
        ensureObserver();
        if (observer == null) {
            return;
        }
        observer.addObserver(category, listener);
    }

    /**
     * Shows nothing without a dialogCallback. Categories 3 and 17 swap in their own button labels;
     * others use confirm and cancel.
     */
    private void showConfirmDialog(final int category, final String tipsName, final String title) {
        if (dialogCallback == null) {
            return;
        }

        String con = context.getString(R.string.button_text_confirm_download);
        String can = context.getString(R.string.button_text_cancel);
        if (category == 3) {
            con = context.getString(R.string.update_now);
            can = context.getString(R.string.update_later);
        }
        if(category == 17){
            con = context.getString(R.string.auto_update_download);
            can = context.getString(R.string.button_text_cancel);
        }

        Dialog dialog = DialogUtil.createDialogWithCancel(context, tipsName, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE. Confirming clears silentMode, so the
                // re-entered startDownload submits instead of asking again.
                if (-1 == which) {
                    if (request != null) {
                        silentMode = false;
                        startDownload();
                    }
                }
            }
        }, con, new DialogInterface.OnClickListener() {
            // Declining or cancelling leaves request and silentMode unchanged, so nothing is
            // submitted.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, can, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialogCallback.showDialog(dialog);
    }

    private void startDownloadWithFlags(int category, String tipsName, String title, String url, String extra, Bundle bundle, int type, int flags) {
        // Returns before touching any state when there is no binder.
        if (downloadManager == null) {
            if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "download start but mDownloadManager == null");
            return ;
        }
        // Resets finished, stores the type word and derives silentMode from bit 0x10000. For
        // example, type 0x00010000 gives true and 0x00260000 gives false.
        finished = false;
        downloadType = type;
		silentMode = ((downloadType & 0x10000) == 0x10000);
        createRequest(tipsName, title, url, extra, category, bundle, flags);
        startDownload();
    }

    private void createRequest(String tipsName, String title, String url, String extra, int category, Bundle bundle, int flags) {
        // Always a fresh object, so the previous task's URL is no longer matched by isCurrentTask.
        request = new DownloadRequest();
        request.tipsName = tipsName;
        request.title = title;
        request.url = url;
        request.extra = extra;
        request.category = category;
        request.bundle = bundle;
        request.flags = flags;
    }

    /**
     * Returns null when there is no binder or the remote call fails, so callers of getTasks must
     * allow for null.
     */
    private ArrayList<DownloadTaskInfo> getDownloadInfo(int intentionType) {
        ArrayList<DownloadTaskInfo> params = null;
        if (downloadManager != null) {
            try {
                params = (ArrayList<DownloadTaskInfo>) downloadManager.getDownloadInfosByType(intentionType);
            } catch (RemoteException e) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "getDownloadInfo type: " + intentionType, e);
            }
        }
        return params;
    }

    /**
     * Creates and registers the dispatcher at most once. A RemoteException during registration is
     * swallowed but the dispatcher is kept, so registration is not tried again until clearTasks
     * drops it.
     */
    private void ensureObserver() {
        if (downloadManager == null) {
            return;
        }
        if (observer != null) {
            return;
        }
        observer = new DownloadObserverDispatcher();
        try {
            downloadManager.registerListener(observer);
        } catch (RemoteException e) {
        }
    }

    /**
     * Runs on the main looper, so dialog work happens on the UI thread. The helper is held weakly,
     * so queued messages do not keep it reachable.
     */
    final static class DownloadHandler extends Handler {

        private WeakReference<DownloadHelper> helperRef;

        public DownloadHandler(DownloadHelper helper) {
            super(Looper.getMainLooper());
            helperRef = new WeakReference<DownloadHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the helper has been collected, its messages are simply dropped.
            if (helperRef.get() == null) {
                return;
            }
            DownloadHelper helper = helperRef.get();
            DownloadTaskInfo param;
            // 1: 完成回调, 2: 更新回调, 3: 状态变化, 4: 下载进度
            switch (msg.what) {
                // A completion with a non-zero errorCode shows the error. It then clears
                // request.url, so isCurrentTask rejects every later event of this request.
                case 1:
                    param = (DownloadTaskInfo) msg.obj;
                    if (helper.isCurrentTask(param) && param.errorCode != 0) {
                        helper.handleOnError(param);
                        helper.request.url = null;
                    }
                    break;
                // Status change. Status 6 shows the error dialog and 4 closes the dialogs through
                // handleOnFinished; other status values not handled here are ignored.
                case 3:
                    param = (DownloadTaskInfo) msg.obj;
                    if (helper.isCurrentTask(param)) {
                        switch (param.status) {
                            case 6:
                                helper.handleOnError(param);
                                break;
                            case 4:
                                helper.handleOnFinished(param);
                                break;
                            case 7:          // 安装开始
                                helper.handleOnInstallStart(param);
                                break;
                            case 8:          // 安装完成
                                helper.handleOnInstallFinished();
                                break;
                        }
                    }
                    break;
                // Progress, forwarded only for the current task.
                case 4:
                    param = (DownloadTaskInfo) msg.obj;
                    if (helper.isCurrentTask(param)) {
                        helper.handleOnRunning(param);
                    }
                    break;
            }
        }
    }


    void startDownload() {
        if (request == null) {
            if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "startDownload but request == null");
        }
        // Registers statusObserver under the request's category. Registering again when the
        // confirmation dialog re-enters here is harmless, because the dispatcher keeps a HashSet
        // per type.
        if (dialogCallback != null) {
            addObserver(request.category, statusObserver);
        }
        // In silent mode nothing is submitted yet; the confirmation dialog calls back into this
        // method.
        if (silentMode) {
            showConfirmDialog(request.category, request.tipsName, request.title);
            return;
        }
        if (dialogCallback != null) {
            // Unless the download is retryable, the progress dialog opens before submission. In
            // DownloadDialogController, the second argument adds the hide button.
            if (!TaskFlags.isRetryable(downloadType)) {
                boolean cancelable = TaskFlags.isPermanentError(downloadType);
                dialogCallback.onFinished(request.tipsName, cancelable);
            }
        }
        if (downloadManager != null) {
            try {
                // The request's low-16-bit flags go to the service, not downloadType. A
                // RemoteException is only logged.
                downloadManager.submitTask(request.category, request.tipsName, request.title, request.url, request.extra, request.bundle, request.flags);
            } catch (RemoteException e) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "startDownload", e);
            }
        }
    }

    /**
     * Snapshot of one task's arguments. url doubles as the key matched against
     * DownloadTaskInfo.id.
     */
    final class DownloadRequest {
        String tipsName;
        String title;
        String url;
        String extra;
        int category;
        Bundle bundle;
        int flags;
    }

    /**
     * Fans service callbacks out to listeners by the task type (DownloadTaskInfo.type;
     * its category field carries the result code). The methods are synchronized because
     * callbacks arrive on binder threads while add and remove come from the caller.
     */
    public static final class DownloadObserverDispatcher extends DownloadTaskObserver.Stub {
        /**
         * Maps a task type to its set of listeners. It is null until the first addObserver and
         * again after clearObservers.
         */
        private SparseArray<Set<TaskEventListener>> observers;

        public synchronized void clearObservers() {
            if (observers == null) {
                return;
            }
            observers.clear();
            observers = null;
        }

        public synchronized void addObserver(int intentionType, TaskEventListener listener) {
            if (observers == null) {
                observers = new SparseArray<Set<TaskEventListener>>();
            }
            Set<TaskEventListener> observerList = observers.get(intentionType);
            if (observerList == null) {
                observerList = new HashSet<TaskEventListener>();
                observers.put(intentionType, observerList);
            }
            observerList.add(listener);
        }

        /**
         * Removes the listener from every type's set; sets that become empty stay in the map.
         */
        public synchronized void removeObserver(TaskEventListener listener) {
            if (observers == null) {
                return;
            }
            int count = observers.size();
            if (count == 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                Set<TaskEventListener> diasList = observers.valueAt(i);
                if (diasList == null || diasList.isEmpty()) {
                    continue;
                }
                diasList.remove(listener);
            }
        }

        /**
         * Forwards to each listener's onCompleted, which statusObserver posts as message 1.
         */
        @Override
        public synchronized void onTaskAdded(DownloadTaskInfo param) {
            if (observers == null) {
                return;
            }
            int intentionType = param.type;
            Set<TaskEventListener> observerList = observers.get(intentionType);

            // Events whose type has no listeners are only logged.
            if (observerList == null || observerList.isEmpty()) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnAdded " + intentionType + " observerList = null");
                return;
            }
            for (TaskEventListener observer : observerList) {
                if (observer != null) {
                    observer.onCompleted(param);
                }
            }
        }

        /**
         * Forwards to onUpdated, which statusObserver posts as message 2.
         */
        @Override
        public synchronized void onTaskUpdated(DownloadTaskInfo param) {
            if (observers == null) {
                return;
            }
            int intentionType = param.type;
            Set<TaskEventListener> observerList = observers.get(intentionType);

            if (observerList == null || observerList.isEmpty()) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnAdded " + intentionType + " observerList = null");
                return;
            }
            for (TaskEventListener observer : observerList) {
                if (observer != null) {
                    observer.onUpdated(param);
                }
            }
        }

        /**
         * Forwards to onAdded, which statusObserver posts as message 3, the status-change case.
         */
        @Override
        public synchronized void onTaskPaused(DownloadTaskInfo param) {
            if (observers == null) {
                return;
            }
            int intentionType = param.type;
            Set<TaskEventListener> observerList = observers.get(intentionType);

            if (observerList == null || observerList.isEmpty()) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnAdded " + intentionType + " observerList = null");
                return;
            }
            for (TaskEventListener observer : observerList) {
                if (observer != null) {
                    observer.onAdded(param);
                }
            }
        }

        /**
         * Forwards to onPaused, which statusObserver posts as message 4, the progress case.
         */
        @Override
        public synchronized void onTaskFinished(DownloadTaskInfo param) {
            if (observers == null) {
                return;
            }
            int intentionType = param.type;
            Set<TaskEventListener> observerList = observers.get(intentionType);

            if (observerList == null || observerList.isEmpty()) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnAdded " + intentionType + " observerList = null");
                return;
            }
            for (TaskEventListener observer : observerList) {
                if (observer != null) {
                    observer.onPaused(param);
                }
            }
        }
    }

    /**
     * Dispatcher to listen the status of download
     */
    private TaskEventListener statusObserver = new TaskEventListener() {
        // Each callback only posts the event to DownloadHandler; none touches dialogs directly.
        @Override
        public void onAdded(DownloadTaskInfo param) {
            if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "onStatusChanged: " + param.status);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(3, param));
            }
        }

        @Override
        public void onUpdated(DownloadTaskInfo param) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(2, param));
            }
        }

        @Override
        public void onPaused(DownloadTaskInfo param) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(4, param));
            }
        }

        @Override
        public void onCompleted(DownloadTaskInfo param) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1, param));
            }
        }
    };

    /**
     * Matches by URL: true only when a request with a URL exists and that URL equals param.id.
     * Once onStart nulls request, or case 1 nulls the URL, every later event misses.
     */
    boolean isCurrentTask(DownloadTaskInfo param) {
        if (param == null || request == null || request.url == null) {
            return false;
        } else if (!request.url.equals(param.id)) {
            return false;
        }
        return true;
    }

    /**
     * Shows the error only for non-retryable downloads. In DownloadDialogController, onTaskChanged
     * builds the text from param.errorCode.
     */
    void handleOnError(DownloadTaskInfo param) {
        if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnError " + param.category);
        if (dialogCallback != null) {
            if (!TaskFlags.isRetryable(downloadType)) {
                dialogCallback.onTaskChanged(param);
            }
        }
    }

    /**
     * A finished download just closes the dialogs through the listener's onStart.
     */
    private void handleOnFinished(DownloadTaskInfo param) {
        if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnFinished " + param.category);
        if (dialogCallback != null) {
            dialogCallback.onStart();
        }
    }

    /**
     * Progress reaches the dialog only for non-retryable downloads. For example, 512 of 2048 bytes
     * sets the bar to 512 of 2048 once it leaves indeterminate mode.
     */
    private void handleOnRunning(DownloadTaskInfo param) {
        if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnRunning " + param.category);
        if (dialogCallback != null) {
            if (!TaskFlags.isRetryable(downloadType)) {
                dialogCallback.onProgress(param.title, TaskFlags.isPermanentError(downloadType),
                        param.downloadedBytes, param.totalBytes);
            }
        }
    }

    /**
     * Install dialogs appear only while isInstallPending holds, that is, before onStop and with
     * bit 0x20000 in the type word.
     */
    private void handleOnInstallStart(DownloadTaskInfo param) {
        if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnInstallStart " + param.category);
        if (dialogCallback != null) {
            if (isInstallPending()) {
                dialogCallback.onError(param.title);
            }
        }
    }

    /**
     * Closes the dialogs when the install ends, under the same pending check.
     */
    private void handleOnInstallFinished() {
        if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "handleOnInstallFinished ");
        if (dialogCallback != null) {
            if (isInstallPending()) {
                dialogCallback.onStart();
            }
        }
    }

    @Override
    public void addTask(int category, String tipsName, String title, String url, String extra) {
        // The default flags 2490442 are 0x0026004A. 0x4A already has bit 0x40, so the flags stay
        // unchanged. That gives type word 0x00260000 (silentMode false, install pending) and
        // request flags 0x4A.
        addTaskWithExtras(category, tipsName, title, url, extra, null, 2490442);
    }

    @Override
    public List getTasks(int category) {
        return getDownloadInfo(category);
    }

    @Override
    public void addTaskWithExtras(int category, String tipsName, String title, String url, String extra, Bundle bundle, int flags) {
        // When neither 0x20 nor 0x40 is set, 0x40 is added. For example, 0x00010005 becomes
        // 0x00010045, which splits into type 0x00010000 and request flags 0x45.
        if ((flags & 0x60) == 0) {
            flags |= 0x40;
        }
        // 高16位为类型标志，低16位为下载参数
        int type = flags & 0xFFFF0000;
        int downloadType = flags & 65535;

        // The local downloadType becomes the request flags, while type becomes the field
        // downloadType.
        startDownloadWithFlags(category, tipsName, title, url, extra, bundle, type, downloadType);
    }

    @Override
    public void addListener(TaskListener listener) {
        // Before switching, the old listener gets onStart, which in DownloadDialogController
        // dismisses its dialogs. A new handler is made for each non-null listener.
        if (dialogCallback != null) {
            dialogCallback.onStart();
        }
        dialogCallback = listener;
        if (dialogCallback != null) {
            handler = new DownloadHandler(this);
        }
    }

    @Override
    public void removeTask(String url) {
        // Asks the binder to mark the task for this URL pausable. A RemoteException is only
        // logged.
        if (downloadManager != null) {
            try {
                downloadManager.setTaskPausable(url, true);
            } catch (RemoteException e) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "changeVisibility url: " + url + "true", e);
            }
        }
    }

    @Override
    public void cancelTask(DownloadTaskDispatcher dispatcher) {
        // With no dispatcher there are no registrations to undo.
        if (observer == null) {
            return ;
        }
        observer.removeObserver(dispatcher.callback);
    }

    @Override
    public void startTask(int category, DownloadTaskDispatcher dispatch) {
        // Creates and registers the dispatcher first if needed.
        addObserver(category, dispatch.callback);
    }

    @Override
    public void onStop() {
        if (request == null) {
            return ;
        }
        // Abandons only when bit 0x100000 is set and 0x40000, 0x200000, 0x400000 and 0x800000 are
        // clear. For the default type 0x00260000 the masked value is 0x00240000, so it goes on to
        // the permanent-error check.
        boolean abandon = ((downloadType & 0xF40000) == 0x100000);
        if (abandon) {
            String url = request.url;
            if (downloadManager != null) {
                try {
                    downloadManager.restartTask(url);
                } catch (RemoteException e) {
                    if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "remove url: " + url, e);
                }
            }
        } else if (TaskFlags.isPermanentError(downloadType)) {
            removeTask(request.url);
        }
        // Marking finished stops install dialogs. Clearing 0xF00000 means a repeat onStop cannot
        // take the abandon path. For example, 0x00360000 becomes 0x00060000.
        finished = true;
        downloadType &= ~0xF00000;
    }

    @Override
    public void onStart() {
        // Asks the binder to restart the request's URL, then drops the request, so isCurrentTask
        // ignores all later events.
        if (downloadManager != null && request != null) {
            try {
                downloadManager.restartTask(request.url);
            } catch (RemoteException e) {
                if(DebugLog.isEnabled()) DebugLog.debug("DownloadHelper", "onCancel", e);
            }
        }
        request = null;
    }

    boolean isInstallPending() {
        // True from the start until onStop, provided bit 0x20000 is in the type word.
        return !finished && (downloadType & 0x20000) == 0x20000;
    }

    @Override
    public void clearTasks() {
        // Unregisters and clears the dispatcher, so the next addObserver registers a fresh one. A
        // RemoteException on unregister is ignored and local cleanup still runs.
        if (observer != null) {
            if (downloadManager != null) {
                try {
                    downloadManager.unregisterListener(observer);
                } catch (RemoteException e) {
                }
            }
            observer.clearObservers();
            observer = null;
        }
    }
}

/*
 * Tracks download tasks keyed by URL, storing them through a DAO, showing them through a
 * notification store and reporting them to one TaskEventListener. Task requests sent as messages
 * and the Downloader callbacks are handled by DownloadMessageHandler, whose processMessage calls
 * the private task methods. Those methods change DownloadTask state, write it with
 * repository.executeAsync, and post numbered messages to the main-looper handler, which keeps
 * observerInfos current and calls the listener. Each started download gets a numeric id that
 * startTimes maps back to its URL. Running tasks are capped overall and per type, and queued tasks
 * start as slots free up, while connectivity broadcasts pause or resume tasks depending on Wi-Fi.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.valsaro.common.thread.MessageHandler;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.ThreadId;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.device.StorageUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskEventListener;
import com.valsaro.inputmethod.service.main.ServiceCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Request;

/**
 * Download higher-level management and handlers for {@link DownloadTask}
 */
public final class DownloadManager implements Downloader.Callback {

    private static final String TAG = "DownloadManagerImpl";

    /**
     * 3,600,000 milliseconds. It is both the retry throttle in handleNetworkChange and the minimum
     * gap since a task's last start in onConnectivityChanged.
     */
    private static final long ONE_HOUR = 1000 * 60 * 60;

    public Context context;

    /**
     * Receives a dispatch from notifyCompleted for each task whose isPaused() is true when its
     * file is saved, or when submitTask finds its file already complete.
     */
    public ServiceCallback mainCallback;
    // manage all download task in db
    DownloadTaskDao repository;
    // download tasks
    Map<String, TaskEntry> downloadTasks;
    /**
     * Maps each download id created in startDownload to the task URL, and the callback handlers
     * resolve ids through it. It stays null until the first task starts, and a clashing id is
     * bumped by one, so no two starts share a key.
     */
    private TreeMap<Long, String> startTimes;
    // task info handed to the observers
    public Map<String, DownloadTaskInfo> observerInfos;
    // show notification in downloading
    private DownloadTaskRepository storage;
    /**
     * Per-type running limit read by getMaxTasksByType. A missing entry or a non-positive value
     * falls back to 20.
     */
    private SparseIntArray maxTasksByType;
    /**
     * Overall running limit. getMaxTasks uses 20 while this is zero or below.
     */
    private int maxTasks;
    /**
     * Set once initDownloadTasks has loaded the database rows. It is volatile because both
     * DownloadMessageHandler and the TaskRunner callables of the public getters reach the load.
     */
    private volatile boolean tasksLoaded;
    /**
     * Makes sure loadObserverInfos builds the observer snapshot only once. Later changes reach
     * observerInfos only through the main-looper handler.
     */
    private boolean observerInfosLoaded;

    /**
     * Receives task requests and Downloader results as messages. The constructor creates it first
     * so that MESSAGE_INIT can be sent at its end.
     */
    public DownloadMessageHandler messageHandler;

    /**
     * Time of the last Wi-Fi recovery in handleNetworkChange. It starts at zero, so the first
     * recovery is never throttled.
     */
    private long lastRecoverTime;

    /**
     * Written and read only inside the main-looper handler (messages 6 and 7), which is why
     * setDownloadListener posts a message instead of assigning the field.
     */
    TaskEventListener listener;

    /**
     * Carries an onError callback to MESSAGE_TASK_ERROR. handleError reads only errorCode and
     * errorTime, and errorTime holds the id that is looked up in startTimes.
     */
    static final class ErrorInfo {
        int downloadId;
        int errorCode;
        String url;
        long errorTime;
    }

    /**
     * Pairs a task with the Downloader for it. downloader stays null for entries loaded from the
     * database or queued with status 0, and isRunning relies on that.
     */
    static final class TaskEntry {
        DownloadTask info;
        Downloader downloader;
    }


    /**
     * Main-looper handler that does every observerInfos update and every listener call. Message 1
     * caches or merges submitted info, 2 drops a URL, 3 is a status change with the status in arg1
     * and a category in arg2, 4 carries a percent in arg1, 5 updates visibility, and 6 and 7 set
     * and clear the listener. Messages run in posting order, so the cached info for a URL must
     * already exist when its status messages arrive.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message message) {

            switch (message.what) {

                case 3:

                    // obj is either a DownloadTaskInfo carrying extra fields or just the URL
                    // string, and handleOnStatusChanged accepts both.
                    handleOnStatusChanged(message.arg1, message.arg2, message.obj);

                    break;

                case 4:

                    handleOnProgress((String) message.obj, message.arg1);

                    break;

                case 1:

                    handleOnCompleted((DownloadTaskInfo) message.obj);

                    break;

                case 2:

                    handleOnDownloadRemoved((String) message.obj);

                    break;

                case 5:

                    handleOnDownloadPausedInfoOnly((DownloadTaskInfo) message.obj);

                    break;

                case 6:

                    handleSetDownloadListener(message.obj);

                    break;

                case 7:

                    handleRemoveDownloadListener();

                    break;
            }
        }

        private void handleRemoveDownloadListener() {

            listener = null;
        }

        private void handleSetDownloadListener(Object obj) {

            listener = (TaskEventListener) obj;
        }

        // Copies only the visible flag onto the cached observer info; setTaskPausable and
        // setAllTasksPausable post these. An unknown URL is logged and ignored.
        private void handleOnDownloadPausedInfoOnly(DownloadTaskInfo info) {

            if (info == null) {
                return;
            }

            String url = info.id;
            boolean visible = info.visible;

            DownloadTaskInfo observerInfo = null;

            if (observerInfos != null) {
                observerInfo = observerInfos.get(url);
            }

            if (observerInfo == null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "handleOnProgress : by url " + url + "observerInfo == null");
                }
                return;
            }

            observerInfo.visible = visible;
        }

        // Receives the snapshot built in submitTask, where category holds the submit error code. A
        // cached entry keeps its identity and only takes extras, visible and reason, so the
        // listener gets the same object that later status messages update. A new URL is cached
        // unless category is 900 or 801801.
        private void handleOnCompleted(DownloadTaskInfo info) {

            if (info != null) {

                String url = info.id;

                if (observerInfos == null) {
                    observerInfos = new HashMap<String, DownloadTaskInfo>();
                }
                DownloadTaskInfo observerInfo = observerInfos.get(url);

                int category = info.category;

                if (observerInfo != null) {

                    observerInfo.extras = info.extras;
                    observerInfo.visible = info.visible;
                    observerInfo.reason = info.reason;

                    // From here the listener works with the cached instance rather than the posted
                    // one.
                    info = observerInfo;

                } else if (category != 900
                        && category != 801801) {

                    observerInfos.put(info.id, info);

                }

                if (listener != null) {
                    listener.onCompleted(info);
                }

            }

        }

        // Writes the percent into errorCode and derives downloadedBytes from totalBytes. For
        // example, totalBytes 2,000,000 at 37 percent gives 2,000,000 * 37 / 100 = 740,000. The
        // multiplication comes first, so a 50-byte file at 37 percent gives 18 rather than 0. Only
        // cached URLs are updated, and the listener is called through onPaused.
        private void handleOnProgress(String url, int percent) {

            DownloadTaskInfo observerInfo = null;
            if (observerInfos != null) {

                observerInfo = observerInfos.get(url);
            }

            if (observerInfo != null) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "handleOnProgress : by url " + url + " percent: " + percent);
                }

                // Status 3 is also the value handleProgress gives a task once bytes arrive.
                observerInfo.status = 3;
                observerInfo.errorCode = percent;
                observerInfo.downloadedBytes = observerInfo.totalBytes * percent / 100L;

                if (listener != null) {
                    listener.onPaused(observerInfo);
                }

            }
        }

        // Applies a status change to the cached observer info. With a DownloadTaskInfo, fields are
        // copied according to the status: timestamp for 1 (startDownload), totalBytes, filePath
        // and version for 2 (handleComplete), and filePath for 4 (handleFileSaved) and for 8. With
        // a plain URL only status and category change. Either way arg2 lands in category, so a
        // post such as (3, 6, 900, url) leaves the error code in category.
        private void handleOnStatusChanged(int status, int category, Object obj) {

            if (obj != null) {

                DownloadTaskInfo observerInfo = null;
                DownloadTaskInfo tempInfo = null;

                if (obj instanceof DownloadTaskInfo) {

                    tempInfo = (DownloadTaskInfo) obj;

                    String url = tempInfo.id;

                    if (observerInfos != null) {
                        observerInfo = observerInfos.get(url);
                    }

                    if (observerInfo == null) {

                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "handleOnStatusChanged : by url: " + " status" + url + status + "observerInfo == null");
                        }

                        return;
                    }

                } else {

                    if (observerInfos != null) {

                        observerInfo = observerInfos.get((String) obj);

                    }

                    if (observerInfo == null) {

                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "handleOnStatusChanged : by url: " + " status" + (String) obj + status + "observerInfo == null");
                        }

                        return;
                    }

                }

                if (status == 1) {

                    if (tempInfo != null) {
                        observerInfo.timestamp = tempInfo.timestamp;
                    }

                } else if (status == 2) {

                    if (tempInfo != null) {

                        observerInfo.totalBytes = tempInfo.totalBytes;

                        observerInfo.filePath = tempInfo.filePath;

                        observerInfo.version = tempInfo.version;

                    }

                } else if (status == 4) {

                    if (tempInfo != null) {
                        observerInfo.filePath = tempInfo.filePath;
                    }


                } else if (status == 8) {

                    if (tempInfo != null) {

                        // For status 8 the listener receives a new object built from the cached
                        // one. The filePath, status and category set after this go to that new
                        // object and not to the cached entry.
                        observerInfo = new DownloadTaskInfo(observerInfo);
                        observerInfo.filePath = tempInfo.filePath;
                    }
                }
                observerInfo.status = status;
                observerInfo.category = category;

                if (listener != null) {
                    listener.onAdded(observerInfo);
                }

            }

        }

        // Drops the URL from the cache and passes the removed info to onUpdated. If the URL was
        // never cached, the listener receives null.
        private void handleOnDownloadRemoved(String url) {

            DownloadTaskInfo observerInfo = null;

            if (observerInfos != null) {

                observerInfo = observerInfos.get(url);

                observerInfos.remove(url);
            }

            if (listener != null) {
                listener.onUpdated(observerInfo);
            }
        }

    };

    /**
     * Builds the message handler, notification store, DAO and URL map, registers for connectivity
     * broadcasts, and queues MESSAGE_INIT so the database load goes through DownloadMessageHandler
     * instead of running here. connectivityReceiver and handler are field initializers, so they
     * already exist when registerReceiver runs, even though they are declared later.
     */
    public DownloadManager(Context context) {

        this.context = context;

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onCreate");
        }

        this.messageHandler = new DownloadMessageHandler(this);

        storage = new DownloadNotificationManager(context);

        repository = new DownloadDatabase(context).getDao(DownloadTaskDao.class);

        // Synchronized because the getter callables read it on TaskRunner while messages change
        // it.
        downloadTasks = Collections.synchronizedMap(new HashMap<String, TaskEntry>());

        IntentFilter filter = new IntentFilter();

        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        context.registerReceiver(connectivityReceiver, filter);

        messageHandler.sendEmptyMessage(DownloadMessageHandler.MESSAGE_INIT);
    }

    /**
     * Forwards every connectivity change, with the receiving context, as MESSAGE_NETWORK_ERROR, so
     * onConnectivityChanged runs from the message handler rather than inside the broadcast.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                messageHandler.sendMessage(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_NETWORK_ERROR, context));
            }
        }

    };

    /**
     * Dispatches numbered messages to the owner's task methods. The owner is held weakly, so once
     * the manager is collected, queued messages are dropped. Messages 1 to 4 carry Downloader
     * results as DownloadTask or ErrorInfo objects, whose id is the download id created in
     * startDownload.
     */
    public static final class DownloadMessageHandler extends MessageHandler {

        WeakReference<DownloadManager> ownerRef;

        private static final int MESSAGE_TASK_COMPLETED = 1;
        private static final int MESSAGE_TASK_ERROR = 2;
        private static final int MESSAGE_FILE_SAVED = 3;
        private static final int MESSAGE_TASK_PROGRESS = 4;
        public static final int MESSAGE_SUBMIT_TASK = 5;
        public static final int MESSAGE_DELETE_TASK = 6;
        public static final int MESSAGE_REMOVE_TASK_BY_TYPE = 7;
        public static final int MESSAGE_DELETE_ALL_TASK = 8;
        private static final int MESSAGE_INIT = 9;
        public static final int MESSAGE_SET_ALL_TASK_PAUSABLE = 10;
        public static final int MESSAGE_SET_TASK_PAUSABLE = 11;
        public static final int MESSAGE_RESTART_TASK = 12;
        public static final int MESSAGE_RESET_ALL_TASK = 13;
        public static final int MESSAGE_RESUME = 14;
        public static final int MESSAGE_RECOVER_ALL_TASK = 15;
        public static final int MESSAGE_PAUSE = 16;
        public static final int MESSAGE_STOP_ALL_TASK = 17;
        private static final int MESSAGE_NETWORK_ERROR = 18;
        private static final int MESSAGE_NETWORK_ERROR_RANGE = 19;
        public static final int MESSAGE_NETWORK_COMPLETE = 20;

        public DownloadMessageHandler(DownloadManager owner) {

            super(ThreadId.INVALID_THREAD_ID, (byte) 0);

            this.ownerRef = new WeakReference<>(owner);
        }


        @Override
        public final void processMessage(Message msg) {

            DownloadManager owner = ownerRef.get();

            if (owner == null) {
                return;
            }

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "handleMessage " + msg.what);
            }

            switch (msg.what) {

                case MESSAGE_PAUSE://暂停单个下载任务

                    owner.pauseTask((String) msg.obj);

                    break;

                case MESSAGE_RESUME://恢复单个下载任务

                    owner.resumeTask((String) msg.obj);

                    break;

                case MESSAGE_DELETE_ALL_TASK:// 删除多个下载

                    owner.deleteAllDownloads();

                    break;

                case MESSAGE_DELETE_TASK:// 删除单个下载

                    String url = (String) msg.obj;

                    owner.deleteTask(url);

                    break;


                case MESSAGE_RESTART_TASK://重启单个下载

                    url = (String) msg.obj;

                    owner.restartTask(url);

                    break;

                case MESSAGE_RESET_ALL_TASK:// 重启多个下载

                    owner.resetAllTasks();

                    break;

                // The wanted state is read through isNotifying() on the passed task and applied to
                // the stored task with the same URL.
                case MESSAGE_SET_TASK_PAUSABLE:

                    DownloadTask downloadTask = (DownloadTask) msg.obj;

                    owner.setTaskPausable(downloadTask.getUrl(), downloadTask.isNotifying());

                    break;

                case MESSAGE_SET_ALL_TASK_PAUSABLE:

                    owner.setAllTasksPausable(((Boolean) msg.obj).booleanValue());

                    break;

                case MESSAGE_INIT://初始化所有下载任务

                    owner.initDownloadTasks();

                    break;

                case MESSAGE_REMOVE_TASK_BY_TYPE://按照类型删除下载任务

                    owner.removeTasksByType((Integer) msg.obj);

                    break;

                case MESSAGE_SUBMIT_TASK://提交下载任务

                    owner.submitTask((DownloadTask) msg.obj);

                    break;

                case MESSAGE_RECOVER_ALL_TASK://恢复所有下载任务

                    owner.recoverAllTasks();

                    break;

                case MESSAGE_STOP_ALL_TASK://停止所有的下载任务

                    owner.stopAllTasks();

                    break;

                case MESSAGE_TASK_COMPLETED://下载任务已经完成

                    // The fields are unpacked here because onComplete and handleComplete take
                    // their values in different orders.
                    DownloadTask task = (DownloadTask) msg.obj;

                    if (task != null) {
                        owner.handleComplete(task.totalLength, task.mimeType, task.filePath, task.etag, task.getId());
                    }

                    break;

                case MESSAGE_FILE_SAVED:

                    DownloadTask savedTask = (DownloadTask) msg.obj;

                    if (savedTask != null) {
                        owner.handleFileSaved(savedTask.filePath, savedTask.getId());
                    }

                    break;

                case MESSAGE_TASK_PROGRESS ://任务的进度

                    DownloadTask progressTask = (DownloadTask) msg.obj;

                    if (progressTask != null) {
                        // arg1 holds the percent truncated in onProgress, and the task id is the
                        // startTimes key.
                        owner.handleProgress(progressTask.currentLength, msg.arg1, progressTask.getId());
                    }

                    break;

                case MESSAGE_TASK_ERROR://某个任务出现错误

                    ErrorInfo errorInfo = (ErrorInfo) msg.obj;

                    // errorTime holds the id passed to onError, which handleError uses as the
                    // startTimes key.
                    owner.handleError(errorInfo.errorCode, errorInfo.errorTime);

                    break;

                case MESSAGE_NETWORK_ERROR://网络发生改变

                    owner.onConnectivityChanged((Context) msg.obj);

                    break;

                case MESSAGE_NETWORK_ERROR_RANGE:

                    owner.handleNetworkChange((Context) msg.obj);

                    break;

                // Marks a known URL with status 8, stores the sent category as its error code,
                // persists it, and posts a status-8 change carrying the file path. Metered tasks
                // are then dropped from memory and the database. The removal is posted after the
                // status change, so the main handler sees both in that order. An unknown URL is
                // ignored.
                case MESSAGE_NETWORK_COMPLETE:

                    DownloadTaskInfo taskInfo = (DownloadTaskInfo) msg.obj;

                    String fileUrl = taskInfo.id;
                    String filePath = taskInfo.filePath;
                    int type = taskInfo.category;

                    TaskEntry manageTask = owner.downloadTasks.get(fileUrl);

                    if (manageTask != null) {

                        DownloadTask downloadTaskCompleted = manageTask.info;

                        downloadTaskCompleted.setStatus(8);
                        downloadTaskCompleted.setErrorCode(type);

                        DownloadTaskInfo temp = new DownloadTaskInfo();

                        temp.filePath = filePath;
                        temp.category = type;
                        temp.id = fileUrl;
                        temp.status = 8;

                        owner.repository.executeAsync(downloadTaskCompleted);

                        DebugLog.debug(TAG, "handle install finish");

                        owner.handler.sendMessage(owner.handler.obtainMessage(3, 8, 0, temp));

                        if (downloadTaskCompleted.isMetered()) {

                            owner.downloadTasks.remove(fileUrl);

                            owner.repository.deleteByUrl(downloadTaskCompleted.getUrl());

                            owner.handler.sendMessage(owner.handler.obtainMessage(2, downloadTaskCompleted.getType(), 0, downloadTaskCompleted.getUrl()));
                        }
                    }


                    break;
            }
        }

    }


    /**
     * On Wi-Fi, retries every task in status 6 at most once an hour: within an hour of the last
     * recovery it re-posts itself one hour later instead. For example, a recovery at minute 0 and
     * a change at minute 20 queue a retry for minute 80, when more than an hour has passed and the
     * work runs. Off Wi-Fi, tasks marked during a recovery that are not in an error status are
     * paused and set to status 6, ready for the next recovery.
     */
    private void handleNetworkChange(Context context) {

        if (NetworkUtil.isWifiConnected(context)) {

            if (System.currentTimeMillis() - lastRecoverTime <= ONE_HOUR) {

                if (DebugLog.isEnabled()) {

                    DebugLog.debug(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: < half hour");
                }

                // Each change that arrives inside the hour queues its own delayed retry.
                messageHandler.sendMessageDelayed(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_NETWORK_ERROR_RANGE, context), ONE_HOUR);//网络能立刻错误时，添加一小时的时间差

                return;
            }

            ArrayList<DownloadTask> infos = null;

            if (downloadTasks == null) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
                }

            } else {

                for (TaskEntry task : downloadTasks.values()) {

                    if (task != null && task.info != null && task.info.getStatus() == 6) {

                        if (infos == null) {
                            infos = new ArrayList<>();
                        }

                        infos.add(task.info);
                    }
                }
            }

            if (infos == null || infos.isEmpty()) {

                if (DebugLog.isEnabled()) {

                    DebugLog.debug(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: empty");
                }

                return;
            }

            // Stamped only when there is something to retry, so an empty check does not restart
            // the hour.
            lastRecoverTime = System.currentTimeMillis();

            if (DebugLog.isEnabled()) {

                DebugLog.debug(TAG, "CONNECTIVITY_CHANGE in wifi handleErrorRange: lastrecover time : " + lastRecoverTime);
            }

            for (DownloadTask info : infos) {

                if (info != null) {

                    if (DebugLog.isEnabled()) {

                        DebugLog.debug(TAG, "CONNECTIVITY_CHANGE in wifi resume: " + info.getUrl());
                    }
                    // This marker is what getTasksWaitingForWifi selects when Wi-Fi goes away.
                    info.markDeleted();//标记删除

                    // Status 6 is neither running nor waiting, so resumeTask goes on to its
                    // network and retry checks.
                    resumeTask(info.getUrl());
                }
            }

        } else {

            ArrayList<DownloadTask> infos = getTasksWaitingForWifi();

            if (infos == null || infos.isEmpty()) {

                if (DebugLog.isEnabled()) {

                    DebugLog.debug(TAG, "CONNECTIVITY_CHANGE no wifi: empty");
                }

                return;
            }

            for (DownloadTask info : infos) {

                if (info != null && !TaskStatus.isErrorStatus(info.getStatus())) {

                    // For a task whose isHidden() is false, pauseTask removes it from the map, the
                    // database and the disk, so the status 6 written next stays on an object that
                    // is no longer tracked.
                    pauseTask(info.getUrl());

                    info.setStatus(6);

                    if (DebugLog.isEnabled()) {

                        DebugLog.debug(TAG, "CONNECTIVITY_CHANGE not wifi set error : " + info.getUrl());
                    }
                }
            }
        }

    }


    /**
     * Carries flags and extras from a newly submitted task onto the stored task for the same URL;
     * submitTask uses it when the stored task is kept. A null on either side does nothing.
     */
    private static void copyTaskState(DownloadTask fromInfo, DownloadTask toInfo) {

        if (fromInfo == null || toInfo == null) {
            return;
        }

        int flags = fromInfo.getFlags();

        toInfo.setFlags(flags);

        toInfo.setExtras(fromInfo.getExtras());
    }


    /**
     * Loads the database rows into downloadTasks once; the synchronized method plus the
     * tasksLoaded flag matter because MESSAGE_INIT and all three public getters call it. Rows in
     * statuses 0 to 3 have no Downloader after loading, so they are reset to the pause status 5,
     * with their byte count taken from the partial file. The observer snapshot is built
     * afterwards, inside the same lock.
     */
    private synchronized void initDownloadTasks() {

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "initObserverInfos");
        }

        if (!tasksLoaded) {

            if (downloadTasks == null) {

                downloadTasks = Collections.synchronizedMap(new HashMap<String, TaskEntry>());
            }

            // Cleared so the loaded rows replace whatever the map held.
            downloadTasks.clear();

            List<DownloadTask> allItems = repository.queryAll();

            if (allItems != null) {

                for (DownloadTask item : allItems) {

                    if (item != null) {

                        TaskEntry recoveryEntity = new TaskEntry();

                        recoveryEntity.info = item;

                        int taskStatus = item.getStatus();

                        if (taskStatus == 3
                                || taskStatus == 2
                                || taskStatus == 1
                                || taskStatus == 0) {

                            // This applies only when a total length is known and a path is set.
                            // For example, a 3,000,000-byte task whose partial file holds
                            // 1,200,000 bytes restarts its count at 1,200,000.
                            if (item.getTotalLength() > 0L && !TextUtils.isEmpty(item.filePath)) {

                                File file = new File(item.filePath);

                                if (file.exists()) {
                                    item.setCurrentLength(file.length());
                                }

                            }

                            item.setStatus(5);

                            item.setPausable(false);

                            // Posted before loadObserverInfos runs below. The snapshot is taken
                            // after this reset, so it already carries status 5.
                            handler.sendMessage(handler.obtainMessage(3, 5, 0, item.getUrl()));

                            downloadTasks.put(item.getUrl(), recoveryEntity);


                        } else if (!TaskStatus.isErrorStatus(taskStatus) || FileUtil.isFileExists(item.filePath)) {

                            // Rows in other statuses are kept unless they are in an error status
                            // and their file is gone. Dropped rows remain in the database.
                            downloadTasks.put(item.getUrl(), recoveryEntity);
                        }

                        if (DebugLog.isEnabled()) {
                            DebugLog.verbose(TAG, "readAllTask " + item.getId());
                        }
                    }
                }

            }

            tasksLoaded = true;
        }


        loadObserverInfos();
    }


    /**
     * 按照下载类型删除所有下载任务
     *
     * @param type 下载类型
     */
    private void removeTasksByType(int type) {

        // Matches are collected first and deleted afterwards, because deleteTask removes entries
        // from downloadTasks, which would break an iteration over its values.
        ArrayList<DownloadTask> infos = null;

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getDownloadInfo mDownloadTasks == null " + type);
            }

        } else {

            for (TaskEntry task : downloadTasks.values()) {

                // Entries with a null info are collected too, but they are skipped when deleting.
                if (task != null && (task.info == null || task.info.getType() == type)) {

                    if (infos == null) {
                        infos = new ArrayList<>();
                    }

                    infos.add(task.info);
                }
            }
        }

        if (infos == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "remove type: " + type + "infos == null");
            }

        } else {

            for (DownloadTask downloadTask : infos) {

                if (downloadTask != null) {

                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "remove type: " + type + "info.mUrl " + downloadTask.url);
                    }

                    deleteTask(downloadTask.url);//删除下载任务
                }
            }


        }
    }


    /**
     * Resolves the failed download id to its URL through startTimes. Only a task not yet in status
     * 3 loses a retry, so a failure before any progress costs one: 3 becomes 2, and at 0
     * resumeTask restarts the task from scratch. Tasks whose isHidden() is true keep their row
     * with status 6; others are removed from memory, database and disk. The error code rides in
     * arg2, and a waiting task may take the freed slot.
     */
    private void handleError(int errorCode, long id) {

        String mUrl = startTimes.get(id);

        TaskEntry task = downloadTasks.get(mUrl);

        if (task != null) {

            DownloadTask info = task.info;

            if (info.status != 3) {

                info.retryCount--;

            }
            info.status = 6;

            info.errorCode = errorCode;

            if (info.isHidden()) {

                repository.executeAsync(info);

            } else {

                // The removal is posted before the status-6 change below, so the main handler
                // drops the cached info first and then finds no entry for the status message.
                downloadTasks.remove(mUrl);

                repository.deleteByUrl(info.getUrl());

                deleteFile(info.filePath);

                handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

            }

            if (info.isNotifying()) {

                storage.add(info);
            }

            handler.sendMessage(handler.obtainMessage(3, 6, errorCode, info.getUrl()));

            startNextWaitingTask();
        }
    }


    /**
     * Resolves the download id through startTimes. The first report moves the task to status 3 and
     * writes its row once; later reports change only the in-memory length and percent, so the
     * database is not written on every report. Each report refreshes the notification when
     * isNotifying() is true and posts the percent as message 4.
     */
    private void handleProgress(long message, int messageSub, long downloadId) {

        String url = startTimes.get(downloadId);

        TaskEntry task = downloadTasks.get(url);

        if (task != null) {

            DownloadTask info = task.info;

            if (info.status != 3) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "downloadProgress update db");
                }

                info.status = 3;

                repository.executeAsync(info);

                handler.sendMessage(handler.obtainMessage(3, 3, 0, info.getUrl()));

            }

            info.currentLength = message;

            info.percent = messageSub;


            if (info.isNotifying()) {

                storage.add(info);

            }

            handler.sendMessage(handler.obtainMessage(4, messageSub, 0, info.getUrl()));

        }
    }


    /**
     * Stores the response metadata under status 2 and posts a DownloadTaskInfo, so the main
     * handler can copy the size, path and content type. The content type travels in the observer's
     * version field.
     */
    private void handleComplete(long fileSize, String contentType, String saveFilename, String etag, long downloadId) {

        String url = startTimes.get(downloadId);

        TaskEntry task = downloadTasks.get(url);

        if (task != null) {

            DownloadTask info = task.info;

            info.status = 2;

            info.totalLength = fileSize;

            info.mimeType = contentType;

            info.filePath = saveFilename;

            info.etag = etag;

            repository.executeAsync(info);

            if (info.isNotifying()) {

                storage.add(info);

            }

            DownloadTaskInfo observerInfo = new DownloadTaskInfo();
            observerInfo.id = info.getUrl();
            observerInfo.totalBytes = info.totalLength;
            observerInfo.filePath = info.filePath;
            observerInfo.version = contentType;

            handler.sendMessage(handler.obtainMessage(3, 2, 0, observerInfo));


        }
    }

    /**
     * Acts on tasks whose state bits mark them waiting, then always hands over to
     * handleNetworkChange. On Wi-Fi, a waiting task outside an error status resumes only if its
     * last start was more than an hour ago: started 90 minutes back it resumes, started 30 minutes
     * back it is left alone. Off Wi-Fi, every such waiting task is paused.
     */
    private void onConnectivityChanged(Context context) {

        ArrayList<DownloadTask> infos = null;

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
            }

        } else {

            for (TaskEntry task : downloadTasks.values()) {

                if (task != null && task.info != null && TaskFlags.isWaiting(task.info.getStateBits())) {

                    if (infos == null) {
                        infos = new ArrayList<>();
                    }

                    infos.add(task.info);
                }
            }
        }


        if (infos != null) {

            if (NetworkUtil.isWifiConnected(context)) {

                for (DownloadTask info : infos) {

                    if (info != null && !TaskStatus.isErrorStatus(info.getStatus())) {

                        long lastTimeSeconds = System.currentTimeMillis() - info.getLastDownload();

                        if (lastTimeSeconds > ONE_HOUR) {

                            if (DebugLog.isEnabled()) {
                                DebugLog.debug(TAG, "CONNECTIVITY_CHANGE wifi resume: " + info.getUrl());
                            }

                            // With a Downloader attached, status 1 counts as running, and
                            // resumeTask would refuse the task with 901. Moving it to 5 lets the
                            // resume go through.
                            if (info.getStatus() == 1) {
                                info.setStatus(5);//连接wifi之后把连接状态改成停止状态
                            }

                            resumeTask(info.getUrl());
                        }
                    }
                }
            } else {

                for (DownloadTask info : infos) {

                    if (info != null && !TaskStatus.isErrorStatus(info.getStatus())) {

                        if (DebugLog.isEnabled()) {
                            DebugLog.debug(TAG, "CONNECTIVITY_CHANGE not wifi stop: " + info.getUrl());
                        }

                        pauseTask(info.getUrl());
                    }
                }
            }
        }


        handleNetworkChange(context);//处理网络发生改变
    }


    /**
     * Final step of a download: status 4 is persisted and posted with the path, then the slot goes
     * to the next waiting task. isPaused() splits the outcome. When it is false and isMetered() is
     * true, the task is dropped from memory and the database, and its file stays. When it is true,
     * notifyCompleted hands the task to mainCallback with status 7.
     */
    private void handleFileSaved(String filename, long downloadId) {

        String url = startTimes.get(downloadId);

        TaskEntry task = downloadTasks.get(url);

        if (task != null) {

            DownloadTask info = task.info;

            info.filePath = filename;

            info.status = 4;

            repository.executeAsync(info);

            if (info.isNotifying()) {

                storage.add(info);

            }

            DownloadTaskInfo observerInfo = new DownloadTaskInfo();
            observerInfo.id = info.getUrl();
            observerInfo.filePath = filename;

            handler.sendMessage(handler.obtainMessage(3, 4, 0, observerInfo));

            if (!info.isPaused() && info.isMetered()) {

                downloadTasks.remove(url);

                repository.deleteByUrl(info.getUrl());

                handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

            }

            startNextWaitingTask();

            notifyCompleted(info);
        }
    }


    /**
     * 单个下载
     *
     * @param url       下载的链接
     * @param pausable 是否允许暂停
     */
    private void setTaskPausable(String url, boolean pausable) {

        // Only running or waiting tasks change. The flag is compared through isNotifying() and set
        // through setPausable(), and a change is posted as message 5 so the observer's visible
        // flag follows.
        if (isRunning(url) || isWaiting(url)) {

            TaskEntry task = findTaskByUrl(url);

            DownloadTask info = (task == null ? null : task.info);

            if (info != null) {

                if (info.isNotifying() != pausable) {

                    info.setPausable(pausable);

                    DownloadTaskInfo observerInfo = new DownloadTaskInfo();
                    observerInfo.id = url;
                    observerInfo.visible = pausable;

                    handler.sendMessage(handler.obtainMessage(5, observerInfo));
                }

            }

            // The notification store follows the requested value even when the flag already
            // matched.
            if (pausable) {

                if (info != null) {
                    storage.add(info);
                }

            } else {

                storage.removeByUrl(info.getUrl());
            }

            repository.executeAsync(info);
        }

    }


    /**
     * 多个下载
     *
     * @param pausable 是否暂停
     */
    private void setAllTasksPausable(boolean pausable) {

        // Applies the flag to every task that has info, writing each row and posting message 5 for
        // each URL. The notification store then receives all of them, or is emptied, in one call.
        ArrayList<DownloadTask> infos = new ArrayList<>();

        for (TaskEntry task : downloadTasks.values()) {

            DownloadTask info = task.info;

            if (info != null) {

                info.setPausable(pausable);

                infos.add(info);

                repository.executeAsync(info);

                DownloadTaskInfo observerInfo = new DownloadTaskInfo();
                observerInfo.id = info.getUrl();
                observerInfo.visible = pausable;
                handler.sendMessage(handler.obtainMessage(5, observerInfo));
            }
        }

        if (pausable) {

            storage.addAll(infos);

        } else {

            storage.clear();
        }
    }


    /**
     * Counts tasks of one type in statuses 1, 2 and 3, the same statuses countRunningTasks counts
     * across all types.
     */
    private int countActiveTasksByType(int type) {

        int count = 0;

        for (TaskEntry task : downloadTasks.values()) {

            DownloadTask info = task.info;

            if (info != null) {

                int status = info.getStatus();

                if (info.getType() == type
                        && (status == 3
                        || status == 1
                        || status == 2)) {

                    count += 1;

                }

            }
        }

        return count;
    }

    /**
     * Storage is checked before the network, so with neither available the result is 801801. Zero
     * means both checks passed, and that is the value every caller tests for.
     */
    private static int getNetworkErrorCode(Context context) {

        if (!StorageUtils.isExternalStorageMounted()) {// no external storage
            return 801801;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {// No network
            return 900;
        }

        return 0;
    }

    /**
     * Selects the tasks marked by markDeleted during a Wi-Fi recovery. It returns null rather than
     * an empty list when the map is missing or nothing matches.
     */
    private ArrayList<DownloadTask> getTasksWaitingForWifi() {

        ArrayList<DownloadTask> infos = null;

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getDownloadInfosInWIFImDownloadTasks == null ");
            }

            return null;

        } else {

            for (TaskEntry task : downloadTasks.values()) {

                if (task != null && task.info != null && task.info.isMarkedDeleted()) {

                    if (infos == null) {
                        infos = new ArrayList<>();
                    }

                    infos.add(task.info);
                }
            }


        }

        return infos;
    }

    /**
     * Starts a task or queues it. A storage or network problem, or a task already running, ends
     * with status 6 and the error code posted in arg2, returning before the database write at the
     * end. Otherwise canStart decides: a started task gets an id, a Downloader and status 1, while
     * a task over the limits is queued with status 0 unless it is already queued. Both of these
     * paths write the row.
     */
    private void startDownload(DownloadTask info) {

        int networkError = getNetworkErrorCode(context);

        // Read before any change, so the request decision below uses the flags the task arrived
        // with.
        int flags = info.getStateBits();

        if (networkError != 0) {

            info.setStatus(6);
            info.setErrorCode(networkError);
            handler.sendMessage(handler.obtainMessage(3, 6, networkError, info.getUrl()));
            return;
        }

        if (isRunning(info.url)) {

            info.setStatus(6);
            info.setErrorCode(801704);
            handler.sendMessage(handler.obtainMessage(3, 6, 801704, info.getUrl()));
            return;
        }

        boolean isWaiting = isWaiting(info.url);

        if (canStart(info)) {

            if (startTimes == null) {
                startTimes = new TreeMap<>();
            }

            // The start time in milliseconds, moved past any id already in use, is the download
            // id. Downloader callbacks report it back, and
            // handleError/handleProgress/handleComplete/handleFileSaved use it to find the URL in
            // startTimes.
            long downloadId = System.currentTimeMillis();

            while (startTimes.containsKey(downloadId)) {
                downloadId++;
            }

            startTimes.put(downloadId, info.getUrl());


            // The Downloader is created even when no request is sent below, and isRunning looks
            // for it on the entry.
            Downloader downloader = new Downloader(downloadId);

            // A request is sent only when the task is waiting for Wi-Fi and Wi-Fi is up, or when
            // its flags say stopped. Otherwise the entry still gets this Downloader and status 1,
            // but no request is made.
            if ((TaskFlags.isWaiting(flags) && NetworkUtil.isWifiConnected(context)) || TaskFlags.isStopped(flags)) {

                String url = info.getUrl();

                String fileName = info.getSpecifiedPath();

                int taskType = info.type;

                downloader.listener = this;

                Request.Builder builder = new Request.Builder();
                builder.url(url);

                downloader.call = downloader.client.newCall(builder.build());
                downloader.call.enqueue(new DownloaderCallback(downloader, taskType, fileName));

                // This start time is what onConnectivityChanged compares with ONE_HOUR, and it
                // becomes the observer timestamp below.
                info.setLastDownload(System.currentTimeMillis());

            }

            TaskEntry downloadRecovery = new TaskEntry();

            downloadRecovery.info = info;

            downloadRecovery.downloader = downloader;

            info.status = 1;

            downloadTasks.put(info.getUrl(), downloadRecovery);

            DownloadTaskInfo observerInfo = new DownloadTaskInfo();

            observerInfo.id = info.getUrl();

            observerInfo.timestamp = info.getLastDownload();

            // Carries the timestamp, which the main handler copies for status 1.
            handler.sendMessage(handler.obtainMessage(3, 1, 0, observerInfo));

            if (info.isNotifying()) {

                storage.add(info);

            }

        } else {

            // Skipped when the task is already queued, so a repeated call neither replaces the
            // entry nor posts status 0 again.
            if (!isWaiting) {
                info.status = 0;

                TaskEntry downloadRecovery = new TaskEntry();

                downloadRecovery.info = info;

                downloadTasks.put(info.getUrl(), downloadRecovery);

                handler.sendMessage(handler.obtainMessage(3, 0, 0, info.getUrl()));

                if (info.isNotifying()) {

                    storage.add(info);

                }
            }

        }

        repository.executeAsync(info);
    }


    /**
     * Cancels and deletes every task together with its file and row, posting a removal for each
     * URL, then clears the map and the notification store. The map is cleared only after the loop,
     * which removes nothing while it iterates.
     */
    private void deleteAllDownloads() {

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "deleteAllDownload mDownloadTasks == null");
            }

        } else {

            for (TaskEntry task : downloadTasks.values()) {

                if (task.downloader != null) {

                    task.downloader.cancel();

                }

                DownloadTask info = task.info;

                if (info != null) {
                    deleteFile(info.getFilePath());

                    repository.deleteByUrl(info.getUrl());

                    handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));
                }

            }

            downloadTasks.clear();

            repository.countAll();

            storage.clear();

        }
    }


    /**
     * Cancels the downloader and sets status 5. A task whose isHidden() is true keeps its row and
     * file. Any other task is removed from memory, the database and the disk, and its removal is
     * posted before the status-5 change, which the main handler then ignores for that URL. The
     * freed slot goes to the next waiting task.
     */
    private void pauseTask(String url) {

        TaskEntry task = findTaskByUrl(url);

        if (task == null) {
            return;
        }

        if (task.downloader != null) {

            task.downloader.cancel();
        }

        DownloadTask info = task.info;

        info.status = 5;

        if (info.isHidden()) {

            repository.executeAsync(info);

        } else {

            downloadTasks.remove(info.getUrl());

            repository.deleteByUrl(info.getUrl());

            deleteFile(info.filePath);

            handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

        }

        handler.sendMessage(handler.obtainMessage(3, 5, 0, info.getUrl()));

        if (info.isNotifying()) {

            storage.add(info);

        }

        startNextWaitingTask();
    }


    /**
     * SparseIntArray.get returns 0 for an absent key, so any type without a positive entry gets
     * the default of 20.
     */
    private int getMaxTasksByType(int type) {

        if (maxTasksByType == null) {
            return 20;
        } else {

            int maxTasks = maxTasksByType.get(type);

            if (maxTasks > 0) {
                return maxTasks;
            }

            return 20;
        }
    }


    /**
     * Takes the first status-0 entry in map iteration order, which for a HashMap is not submission
     * order. It starts that entry if canStart allows and stops there either way, so one call
     * starts at most one task.
     */
    private void startNextWaitingTask() {


        for (TaskEntry task : downloadTasks.values()) {

            DownloadTask info = task.info;

            if (info != null && info.getStatus() == 0) {

                if (canStart(task.info)) {

                    // startDownload puts the entry back under the same key. Replacing the value of
                    // an existing key does not change a HashMap's structure, and the loop ends
                    // right after.
                    startDownload(task.info);
                }

                break;
            }
        }
    }


    /**
     * Acts only on entries that have a Downloader, so queued status-0 entries stay as they are.
     * Hidden tasks keep their row and get a status-5 post; others are removed with their file and
     * a removal post. No waiting task is started afterwards.
     */
    private void stopAllTasks() {

        if (downloadTasks.size() > 0) {

            // iterate a copy, entries are removed on the way
            for (TaskEntry task : new ArrayList<>(downloadTasks.values())) {

                if (task.downloader != null) {

                    task.downloader.cancel();

                    DownloadTask info = task.info;

                    info.status = 5;

                    if (info.isHidden()) {

                        repository.executeAsync(info);

                        handler.sendMessage(handler.obtainMessage(3, 5, 0, info.getUrl()));

                    } else {

                        downloadTasks.remove(info.getUrl());

                        repository.deleteByUrl(info.getUrl());

                        deleteFile(info.filePath);

                        handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

                    }

                }
            }

        }

    }


    /**
     * Starts a task over from zero bytes. The download is cancelled, and if storage and network
     * are available, the error code, etag, lengths and partial file are cleared and retryCount
     * goes back to 3 before startDownload. On a storage or network problem, the task only gets
     * status 6 and keeps its partial file.
     */
    private void restartTask(String fileUrl) {

        TaskEntry task = findTaskByUrl(fileUrl);

        if (task == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "restart " + fileUrl + " mDownloadTasks is empty");
            }

            return;
        }

        if (task.downloader != null) {

            task.downloader.cancel();
        }

        DownloadTask info = task.info;

        int networkError = getNetworkErrorCode(context);

        if (networkError != 0) {

            info.setStatus(6);

            info.setErrorCode(networkError);

            handler.sendMessage(handler.obtainMessage(3, 6, networkError, info.getUrl()));

            return;
        }

        info.errorCode = 0;

        info.etag = null;

        info.currentLength = 0L;

        info.totalLength = 0L;

        info.retryCount = 3;

        deleteFile(info.filePath);

        startDownload(info);
    }

    /**
     * Checks the overall limit against tasks in statuses 1 to 3, then the per-type limit, whose
     * count is needed only when that limit is no greater than the overall running count. For
     * example, with an overall limit of 20, a type limit of 2 and 5 running (2 of this type): 5 is
     * below 20, 2 is not above 5, and 2 is not more than 2, so the task waits. With a type limit
     * of 10 the answer is true without counting.
     */
    private boolean canStart(DownloadTask info) {

        int totalMax = getMaxTasks();

        int maxTasksByType = getMaxTasksByType(info.type);

        int tasks = countRunningTasks();

        if (tasks >= totalMax) {

            return false;
        }

        if (maxTasksByType <= tasks) {

            return maxTasksByType > countActiveTasksByType(info.type);
        }

        return true;
    }


    private int countRunningTasks() {

        int count = 0;

        for (TaskEntry task : downloadTasks.values()) {

            DownloadTask info = task.info;

            if (info != null) {

                int status = info.getStatus();

                if (status == 3
                        || status == 1
                        || status == 2) {

                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Acts only when isPaused() is true: status 7 is set and posted, and mainCallback receives the
     * URL, type, path and extras.
     */
    private void notifyCompleted(DownloadTask info) {

        if (info == null) {
            return;
        }

        if (info.isPaused()) {

            info.setStatus(7);

            handler.sendMessage(handler.obtainMessage(3, 7, 0, info.getUrl()));

            if (mainCallback != null) {

                mainCallback.dispatch(info.getUrl(), info.getType(), info.getFilePath(), info.getExtras(), null);
            }
        }

    }


    /**
     * Skips tasks in status 4. A task whose isHidden() and isNotifying() are both true goes
     * through startDownload. A non-hidden task is removed together with its row and file, and a
     * removal is posted. A hidden task that is not notifying is left as it is.
     */
    private void recoverAllTasks() {

        if (downloadTasks != null && !downloadTasks.isEmpty()) {

            DownloadTask info;

            // iterate a copy, entries are removed on the way
            for (TaskEntry task : new ArrayList<>(downloadTasks.values())) {

                if (task != null) {

                    info = task.info;

                    if (info.status != 4) {

                        if (info.isHidden() && info.isNotifying()) {

                            startDownload(info);

                        } else if (!info.isHidden()) {

                            downloadTasks.remove(info.getUrl());

                            repository.deleteByUrl(info.getUrl());

                            deleteFile(info.filePath);

                            handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

                        }

                    }
                }
            }

        }

    }

    /**
     * Continues a known task and keeps its current length. Failures are posted as status 6 with
     * the code in arg2: 901 when the task is already running or queued, 903 when the URL is
     * unknown, or else the storage or network code.
     */
    private void resumeTask(String url) {

        // check the task first
        if (isRunning(url) || isWaiting(url)) {

            handler.sendMessage(handler.obtainMessage(3, 6, 901, url));

            return;
        }

        TaskEntry task = findTaskByUrl(url);

        DownloadTask info = (task == null ? null : task.info);

        if (info == null) {

            handler.sendMessage(handler.obtainMessage(3, 6, 903, url));

            return;
        }

        int errorNumber = getNetworkErrorCode(context);

        if (errorNumber != 0) {

            info.setStatus(6);

            info.setErrorCode(errorNumber);

            handler.sendMessage(handler.obtainMessage(3, 6, errorNumber, info.getUrl()));

            return;
        }

        // Retries are counted down only in handleError. At zero or below, the task starts over
        // from scratch, and restartTask sets the count back to 3.
        if (info.retryCount <= 0) {

            restartTask(url);

            return;
        }

        startDownload(info);
    }


    /**
     * Resets every task to zero bytes and status 0, deletes its file, and feeds it back through
     * startDownload. Each entry is removed before the call so isWaiting is false for it. canStart
     * then lets the first tasks start with status 1 and queues the rest once the limits are
     * reached.
     */
    private void resetAllTasks() {

        // iterate a copy, entries are removed and added again on the way
        for (TaskEntry task : new ArrayList<>(downloadTasks.values())) {

            if (task != null) {

                if (task.downloader != null) {

                    task.downloader.cancel();
                }

                DownloadTask info = task.info;

                if (info != null) {

                    info.errorCode = 0;

                    info.etag = null;

                    info.currentLength = 0L;

                    info.totalLength = 0L;

                    info.status = 0;

                    deleteFile(info.filePath);

                    downloadTasks.remove(info.getUrl());

                    startDownload(info);
                }
            }
        }
    }


    /**
     * Cancels the download and removes the task from the map, the database, the disk and the
     * notification store, posts the removal, and lets the next waiting task start. A URL with no
     * entry is only logged.
     */
    private void deleteTask(String url) {

        TaskEntry task = findTaskByUrl(url);

        if (task == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "deleteDownload by " + url + "item == null");
            }

            return;
        }

        if (task.downloader != null) {

            task.downloader.cancel();
        }

        DownloadTask info = task.info;

        if (info == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "deleteDownload by " + url + " info == null");
            }

            return;
        }

        downloadTasks.remove(info.getUrl());

        repository.deleteByUrl(info.getUrl());

        deleteFile(info.getFilePath());

        handler.sendMessage(handler.obtainMessage(2, info.getType(), 0, info.getUrl()));

        storage.removeByUrl(task.info.getUrl());

        startNextWaitingTask();
    }


    /**
     * A maxTasks of zero or below means the default limit of 20.
     */
    private int getMaxTasks() {

        if (maxTasks > 0) {

            return maxTasks;
        }

        return 20;
    }


    /**
     * Builds one DownloadTaskInfo per task, keyed by URL, as the first content of observerInfos,
     * which the main handler keeps current after that. The map's own lock is held because
     * iterating a view of a synchronizedMap requires it.
     */
    private void loadObserverInfos() {

        if (observerInfosLoaded) {

            return;
        }

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getAllDownloadInfos mDownloadTasks == null ");
            }

            return;
        }

        observerInfos = new HashMap<>();

        synchronized (downloadTasks) {
            for (TaskEntry task : downloadTasks.values()) {

                if (task != null && task.info != null) {

                    observerInfos.put(task.info.getUrl(), task.info != null ? new DownloadTaskInfo(task.info) : null);

                }
            }
        }


        observerInfosLoaded = true;
    }


    /**
     * Null or empty paths are ignored, and a failed delete is not reported.
     */
    private static void deleteFile(String fileName) {

        if (!TextUtils.isEmpty(fileName)) {

            new File(fileName).delete();

        }
    }


    /**
     * Waiting means the stored task is in status 0, which startDownload sets when the limits are
     * full.
     */
    private boolean isWaiting(String url) {

        if (downloadTasks == null || downloadTasks.size() == 0) {
            return false;
        }

        TaskEntry task = findTaskByUrl(url);

        return (task != null && task.info != null && task.info.getStatus() == 0);
    }

    /**
     * Running needs both an attached Downloader and status 1, 2 or 3, so an entry without a
     * Downloader never counts as running, whatever its status.
     */
    private boolean isRunning(String url) {

        if (downloadTasks == null || downloadTasks.size() == 0) {
            return false;
        }

        TaskEntry task = findTaskByUrl(url);

        if (task != null && task.downloader != null && task.info != null) {

            int status = task.info.getStatus();

            return status == 1 ||
                    status == 2 ||
                    status == 3;
        }

        return false;
    }


    /**
     * Scans the values and compares each task's own URL instead of using the map key, returning
     * the first match or null.
     */
    private TaskEntry findTaskByUrl(String url) {

        if (downloadTasks == null) {

            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "getDownloadByUrl mDownloadTasks == null");
            }

            return null;
        }

        for (TaskEntry task : downloadTasks.values()) {

            if (task != null && task.info != null && task.info.getUrl().equals(url)) {

                return task;
            }
        }

        return null;
    }

    /**
     * Runs the lookup on TaskRunner after making sure the tasks are loaded, and waits at most 5
     * seconds. Interruption, failure and timeout all give null. The result is the cached instance
     * itself, which the main handler keeps changing.
     */
    public final DownloadTaskInfo getDownloadObserverInfo(final String url) {

        Callable<DownloadTaskInfo> getDownloadObserverTask = new Callable<DownloadTaskInfo>() {

            @Override
            public DownloadTaskInfo call() {

                initDownloadTasks();

                if (observerInfos == null) {

                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "getDownloadObserverInfo mObserverInfos == null " + url);
                    }

                    return null;

                } else {

                    return observerInfos.get(url);

                }
            }
        };

        FutureTask<DownloadTaskInfo> futureTask = new FutureTask<>(getDownloadObserverTask);

        TaskRunner.execute(futureTask);

        try {

            return futureTask.get(5, TimeUnit.SECONDS);

        } catch (InterruptedException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo ExecutionException", e);
            }

        } catch (TimeoutException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        }

        return null;
    }

    /**
     * Follows the same pattern over all cached infos. An empty cache gives null rather than an
     * empty list.
     */
    public final List<DownloadTaskInfo> getAllDownloadInfos() {

        Callable<List<DownloadTaskInfo>> allTasks = new Callable<List<DownloadTaskInfo>>() {

            @Override
            public List<DownloadTaskInfo> call() {
                ArrayList<DownloadTaskInfo> infoList = null;

                initDownloadTasks();

                if (observerInfos == null) {

                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "getAllDownloadInfos mDownloadTasks == null ");
                    }

                    return null;

                } else {

                    for (DownloadTaskInfo observerInfo : observerInfos.values()) {

                        if (observerInfo != null) {
                            if (infoList == null) {
                                infoList = new ArrayList<>();
                            }
                            infoList.add(observerInfo);
                        }
                    }

                }

                return infoList;
            }
        };

        FutureTask<List<DownloadTaskInfo>> futureTask = new FutureTask<>(allTasks);

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "getAllDownload time" + System.currentTimeMillis());
        }

        TaskRunner.execute(futureTask);

        try {
            return (futureTask.get(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getAllDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getAllDownloadObserverInfo ExecutionException", e);
            }
        } catch (TimeoutException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getAllDownloadObserverInfo ExecutionException", e);
            }
        }

        return null;
    }


    /**
     * Filters the cached infos by type and keeps only those whose file exists on disk at the time
     * of the call. It returns null when none match.
     */
    public final List<DownloadTaskInfo> getDownloadInfosByType(final int type) {

        Callable<List<DownloadTaskInfo>> getDownloadInfoTask = new Callable<List<DownloadTaskInfo>>() {

            public List<DownloadTaskInfo> call() {
                ArrayList<DownloadTaskInfo> infoList = null;

                initDownloadTasks();

                if (observerInfos == null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug(TAG, "getDownloadInfo mObserverInfos == null " + type);
                    }

                    return null;
                } else {

                    for (DownloadTaskInfo info : observerInfos.values()) {

                        if (info != null) {
                            if (info.type == type) {

                                if (FileUtil.isFileExists(info.filePath)) {
                                    if (infoList == null) {
                                        infoList = new ArrayList<>();
                                    }
                                    infoList.add(info);
                                }
                            }
                        }
                    }

                }
                return infoList;
            }
        };

        FutureTask<List<DownloadTaskInfo>> futureTask = new FutureTask<>(getDownloadInfoTask);

        TaskRunner.execute(futureTask);

        try {
            return (futureTask.get(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo InterruptedException", e);
            }

        } catch (ExecutionException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo ExecutionException", e);
            }

        } catch (TimeoutException e) {

            if (DebugLog.isEnabled()) {
                DebugLog.error(TAG, "getDownloadObserverInfo ExecutionException", e);
            }
        }

        return null;
    }

    /**
     * Only posts MESSAGE_TASK_ERROR. The id parameter becomes errorTime, the value handleError
     * looks up in startTimes.
     */
    @Override
    public final void onError(int downloadId, int errorCode, String errorMessage, long id) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onError errorCode : " + errorCode);
        }

        if (errorCode == 0) {// unknown error
            errorCode = -1;
        }

        if (messageHandler != null) {

            ErrorInfo errorInfo = new ErrorInfo();

            errorInfo.errorTime = id;

            errorInfo.downloadId = downloadId;

            errorInfo.errorCode = errorCode;

            errorInfo.url = errorMessage;

            messageHandler.sendMessage(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_TASK_ERROR, errorInfo));
        }

    }

    /**
     * Packs the report into a bare DownloadTask whose id is the timestamp argument, the value
     * handleProgress uses as the startTimes key. The percent is cast to int, so 99.9 is reported
     * as 99.
     */
    @Override
    public final void onProgress(int downloadId, long currentBytes, float percent, long timestamp) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onProgress percent : " + percent + " currentBytes : " + currentBytes + Thread.currentThread().toString());
        }

        if (messageHandler != null) {

            DownloadTask info = new DownloadTask();

            info.setId(timestamp);

            info.currentLength = currentBytes;

            messageHandler.sendMessage(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_TASK_PROGRESS, (int) percent, downloadId, info));
        }
    }


    /**
     * Forwards the size, path and content type, with a null etag, to MESSAGE_TASK_COMPLETED.
     * handleComplete then finds the task through downloadId.
     */
    @Override
    public final void onComplete(long fileSize, String saveFilename, String contentType, long downloadId) {

        if (messageHandler != null) {

            DownloadTask info = new DownloadTask();

            info.setId(downloadId);

            info.totalLength = fileSize;

            info.mimeType = contentType;

            info.filePath = saveFilename;

            info.etag = null;

            messageHandler.sendMessage(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_TASK_COMPLETED, info));
        }
    }

    /**
     * Classifies a request against any stored task with the same URL. Status 0, 1 or 3 gives 901
     * and only copies flags. A status outside 4, 7 and 8, or an empty path, gives 902 and a
     * resume. A file whose size equals the total length gives 907 and a completion notice, and any
     * other size gives 908 and a restart. With no stored task the code is 0 and a fresh start
     * follows. Without storage or network the code is 900 or 801801 and nothing else happens.
     */
    public final void submitTask(DownloadTask task) {

        String url = task.getUrl();

        int errorCode = getNetworkErrorCode(context);

        DownloadTask existDownload = null;

        boolean networkAvailable = errorCode == 0;

        if (networkAvailable) {

            if (downloadTasks == null) {

                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "getDownloadInfo mDownloadTasks == null ");
                }

            } else {
                TaskEntry entry = findTaskByUrl(url);
                existDownload = (entry == null ? null : entry.info);
            }

            if (existDownload != null) {

                int taskStatus = existDownload.getStatus();

                if (taskStatus == 0
                        || taskStatus == 1
                        || taskStatus == 3) {

                    errorCode = 901;

                } else if ((taskStatus != 4
                        && taskStatus != 7
                        && taskStatus != 8)
                        || TextUtils.isEmpty(existDownload.getFilePath())) {

                    errorCode = 902;

                } else {

                    File file = new File(existDownload.getFilePath());

                    // For example, with a total length of 1,048,576 a file of that size counts as
                    // complete (907), while a 500,000-byte file is restarted (908).
                    if (file.exists() && file.length() == existDownload.getTotalLength()) {

                        errorCode = 907;

                    } else {
                        errorCode = 908;
                    }
                }

            }
        }


        // The code is written onto the submitted task, and message 1 below carries it as category.
        task.setErrorCode(errorCode);

        if (networkAvailable) {

            DownloadTaskInfo errorInfo = new DownloadTaskInfo();

            errorInfo.title = task.getTitle();

            errorInfo.mimeType = task.getDescription();

            errorInfo.type = task.getType();

            errorInfo.id = task.getUrl();

            errorInfo.extras = task.getExtras();

            errorInfo.uri = task.getSpecifiedPath();

            errorInfo.visible = task.isNotifying();

            errorInfo.cancelable = task.isHidden();

            errorInfo.reason = task.getStateBits();

            errorInfo.category = task.getErrorCode();

            // Posted before the switch, so the main handler caches this URL before any status
            // message from startDownload; a status message for an uncached URL would be dropped.
            handler.sendMessage(handler.obtainMessage(1, errorInfo));

        }

        switch (errorCode) {

            case 901:

                copyTaskState(task, existDownload);

                break;

            case 907:

                notifyCompleted(existDownload);

                break;

            case 902:

                resumeTask(url);

                break;

            case 908:

                copyTaskState(task, existDownload);

                restartTask(url);

                break;

            case 0:

                // An empty URL fails with 501 before any database write.
                if (TextUtils.isEmpty(task.url)) {

                    task.setStatus(6);

                    task.setErrorCode(501);

                    handler.sendMessage(handler.obtainMessage(3, 6, 501, task.getUrl()));

                } else if (!repository.execute(task)) {// insert failed

                    // A false result from repository.execute is treated as a failed insert: status
                    // 6 with 905, and no download starts.
                    task.setStatus(6);
                    task.setErrorCode(905);

                    handler.sendMessage(handler.obtainMessage(3, 6, 905, task.getUrl()));

                } else {

                    startDownload(task);

                }
                break;

            default:

                break;
        }
    }


    /**
     * Posts message 6 so the listener field is written on the main looper, the same thread that
     * reads it.
     */
    public final void setDownloadListener(TaskEventListener taskEventListener) {

        handler.sendMessage(handler.obtainMessage(6, taskEventListener));
    }


    /**
     * Forwards the saved path to MESSAGE_FILE_SAVED. handleFileSaved resolves downloadId through
     * startTimes.
     */
    @Override
    public final void onFileSaved(String saveFilename, long downloadId) {

        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onFinish filename : " + saveFilename);
        }

        if (messageHandler != null) {

            DownloadTask info = new DownloadTask();

            info.setId(downloadId);

            info.filePath = saveFilename;

            messageHandler.sendMessage(messageHandler.obtainMessage(DownloadMessageHandler.MESSAGE_FILE_SAVED, info));
        }
    }
}

/*
 * Runs as a bound Android service whose single binder relays remote calls to a set of
 * collaborators built in onCreate. Profile getters read the device-info provider. Request calls go
 * to the operation handler and return a long. Menu and notice calls read or edit the menu task
 * manager's numbered task queues, mostly under its LOCK. Download commands are posted as messages
 * to the download manager's handler instead of running on the binder thread. Three
 * RemoteCallbackLists carry results back out: download observers, operation-result listeners and
 * notice listeners. onDestroy clears the binder's back-reference, after which every binder method
 * returns a default value without touching any collaborator.
 */
package com.valsaro.inputmethod.service.assist.external.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.inputmethod.EditorInfo;

import com.valsaro.common.alarm.AlarmScheduler;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.device.NetworkUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.service.assist.CrashRethrower;
import com.valsaro.inputmethod.service.assist.download.DownloadInstallLogHelper;
import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;
import com.valsaro.inputmethod.service.assist.download.DownloadManager;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskObserver;
import com.valsaro.inputmethod.service.assist.download.interfaces.TaskEventListener;
import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;
import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.notice.NoticeCallback;
import com.valsaro.inputmethod.service.assist.notice.NoticeListener;
import com.valsaro.inputmethod.service.assist.menu.MenuTaskManager;
import com.valsaro.inputmethod.service.assist.menu.RefreshTask;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue.TaskType;
import com.valsaro.inputmethod.service.assist.callback.OperationEventCallback;
import com.valsaro.inputmethod.service.assist.callback.OperationResultListener;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.operation.OperationInitializer;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.main.ClientCallback;
import com.valsaro.inputmethod.service.main.ServiceCallback;
import com.valsaro.inputmethod.setting.view.notice.NoticeLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AssistService extends Service
{
    private static final String TAG;

    /**
     * The one binder handed to every client in onBind; it holds the back-reference that onDestroy
     * clears.
     */
    private AssistBinder binder;
    /**
     * Source of every profile value the binder's getters return, and shared with the initializer
     * and the assist handler built in onCreate.
     */
    private DeviceInfoProvider systemInfo;
    /**
     * Backs getUrlAddress and is passed into the operation initializer and the assist handler at
     * creation.
     */
    private UrlAddressStore prefs;
    /**
     * Built last in onCreate from the application context and the device-info provider; nothing
     * else in this class reads it.
     */
    private DownloadInstallLogHelper assistSettings;
    /**
     * Owns the menu task manager taken into assistManager, receives connectivity changes from
     * onStartCommand, and is driven by the binder's save().
     */
    private AssistHandler alarmManager;
    /**
     * Answers every request* binder call and reports results through eventBroadcaster, which it
     * receives at construction.
     */
    private OperationHandler timeTracker;
    /**
     * The same object as alarmManager.statsManager. Its menuLists map holds task queues keyed 0 to
     * 4, and most menu-related binder methods lock MenuTaskManager.LOCK before reading them.
     */
    private MenuTaskManager assistManager;
    /**
     * Runs download commands through its messageHandler. It calls back into the binder as
     * TaskEventListener once registerListener has set it.
     */
    private DownloadManager noticeManager;

    static
    {
        TAG = "AssistService";
    }

    /**
     * Created with the no-argument Handler constructor inside onCreate, so it runs on the main
     * thread's looper. Its only job is the delayed settings commit queued at the end of onCreate.
     */
    private TimerHandler delayHandler;

    /**
     * Download observers. registerListener adds to this list and also makes the binder the
     * download manager's listener, so manager events reach these observers.
     */
    private RemoteCallbackList<DownloadTaskObserver> noticeListeners;

    /**
     * Listeners for operation results, fed by eventBroadcaster when the operation handler reports
     * a finished request.
     */
    private RemoteCallbackList<OperationResultListener> eventListeners;
    /**
     * Listeners for notice events, fed by itemBroadcaster, which the menu task manager calls
     * through its listener field.
     */
    private RemoteCallbackList<NoticeListener> itemListeners;

    /**
     * Every client gets the same binder instance; the system calls onBind only after onCreate has
     * assigned it.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        DebugLog.debug(TAG, "onCreate");

        // systemInfo and prefs must exist first, because the initializer and the assist handler
        // created next take both of them.
        systemInfo = new DefaultAssistInfo(this);
        prefs = new UrlAddressStore(this);
        // The instance is not kept; only the side effects of its constructor matter here.
        new OperationInitializer(this, systemInfo, prefs);
        alarmManager = new AssistHandler(this, systemInfo, prefs);
        noticeListeners = new RemoteCallbackList<>();
        noticeManager = new DownloadManager(this);
        // eventListeners is created before the operation handler, so a result reported during that
        // handler's construction would find a list to broadcast to. eventBroadcaster itself is
        // already set, since field initializers run before onCreate.
        eventListeners = new RemoteCallbackList<>();
        timeTracker = new OperationHandler(this, eventBroadcaster);
        itemListeners = new RemoteCallbackList<>();

        // The menu task manager is not created here; it is the one the assist handler owns.
        // Attaching itemBroadcaster after itemListeners exists lets its notices reach remote
        // NoticeListeners.
        assistManager = alarmManager.statsManager;
        assistManager.listener = itemBroadcaster;

        binder = new AssistBinder();
        // Every binder method reads this field first and returns a default when it is null.
        binder.service = this;

        assistSettings = new DownloadInstallLogHelper(getApplicationContext(), systemInfo);

        delayHandler = new TimerHandler();
        // Message 1 makes TimerHandler run AssistSettings.init and commit about 30 ms after
        // creation.
        delayHandler.sendEmptyMessageDelayed(1, 30L);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops the pending commit message if the service dies within the first 30 ms.
        delayHandler.removeCallbacksAndMessages(null);

        // From here on, binder calls that are still in flight or arrive later return null, 0,
        // false or the current time instead of reaching collaborators.
        binder.service = null;
        DownloadManager manager = noticeManager;
        // Posts the same message stopAllTasks posts, then unregisters the manager's receiver.
        manager.messageHandler.sendEmptyMessage(DownloadManager.DownloadMessageHandler.MESSAGE_STOP_ALL_TASK);
        manager.context.unregisterReceiver(manager.connectivityReceiver);
        // kill unregisters all callbacks and disables the lists, so a register call that arrives
        // late adds nothing.
        eventListeners.kill();
        itemListeners.kill();
        assistManager.listener = null;
        noticeListeners.kill();
        // Detaches the binder so the download manager no longer calls onCompleted, onPaused,
        // onUpdated or onAdded.
        noticeManager.setDownloadListener(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A restarted sticky service can receive a null intent; it is skipped, and so is any
        // action other than the connectivity change.
        if (intent != null) {
            AssistHandler handler = alarmManager;
            String action = intent.getAction();
            // The extras are fetched but not used.
            intent.getExtras();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (handler.state.ready) {
                    handler.onNetworkChanged();
                } else {
                    // retry later when the handler is not ready yet
                    handler.handler.removeMessages(2);
                    handler.handler.sendEmptyMessageDelayed(2, 10000L);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both the remote stub and the download manager's event listener. The four TaskEventListener
     * callbacks fan out to noticeListeners, and every other method delegates to a collaborator of
     * the service.
     */
    static final class AssistBinder extends IAssistBinder.AssistBinderStub implements TaskEventListener
    {
        /**
         * Set in onCreate and cleared in onDestroy; null means the service is gone.
         */
        AssistService service;

        /**
         * Under LOCK, removes only the first task in queue 0 whose action id is 1015 and marks the
         * manager dirty. Nothing changes when menuLists, the queue or a match is missing.
         */
        @Override
        public final void disconnect()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            synchronized (MenuTaskManager.LOCK) {
                if (manager.menuLists == null) {
                    return;
                }
                TaskQueue pool = manager.menuLists.get(0);
                if (pool != null) {
                    DownloadTask reward = null;
                    ArrayList<DownloadTask> tasks = pool.getTasks();
                    if (tasks != null && tasks.size() > 0) {
                        for (DownloadTask item : tasks) {
                            if (1015 == item.getActionId()) {
                                manager.dirty = true;
                                reward = item;
                                break;
                            }
                        }
                    }
                    if (reward != null) {
                        tasks.remove(reward);
                        // The result of this check is discarded.
                        tasks.isEmpty();
                    }
                }
            }
        }

        @Override
        public final boolean isMenuEnabled()
        {
            // The service check only guards liveness; the answer itself comes from a static method
            // of MenuTaskManager.
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            return MenuTaskManager.isMenuEnabled();
        }

        @Override
        public final void release()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            synchronized (MenuTaskManager.LOCK) {
                if (manager.alarmItems != null) {
                    manager.alarmItems.clear();
                }
                AssistSettings.setNoticeState(1);
            }
        }

        @Override
        public final int refreshAndCount()
        {
            AssistService engine = service;
            if (engine == null) {
                return 0;
            }
            // Returns 0 both when the service is gone and when the manager itself counts 0, so a
            // caller cannot tell the two apart.
            return engine.assistManager.refreshAndCount();
        }

        @Override
        public final DownloadTask takeNextPending()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            // Returns null when the service is gone; otherwise whatever the manager's
            // takeNextPending gives.
            return engine.assistManager.takeNextPending();
        }

        /**
         * Each getter from here to getNickname returns the DeviceInfoProvider value of the same
         * name; this one returns the token.
         */
        @Override
        public final String getToken()
        {
            // Reading the field once into a local means a concurrent onDestroy cannot null it
            // between the check and the use; every method below follows the same pattern.
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getToken();
        }

        @Override
        public final int getLaunchCount()
        {
            AssistService engine = service;
            if (engine == null) {
                return 0;
            }
            return engine.systemInfo.getLaunchCount();
        }

        @Override
        public final String getSessionId()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getSessionId();
        }

        @Override
        public final String getChannel()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getChannel();
        }

        @Override
        public final String getDeviceId()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getDeviceId();
        }

        @Override
        public final int getVersionCode()
        {
            AssistService engine = service;
            if (engine == null) {
                return 0;
            }
            return engine.systemInfo.getVersionCode();
        }

        @Override
        public final boolean isEnabled()
        {
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            return engine.systemInfo.isEnabled();
        }

        @Override
        public final String getPhone()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getPhone();
        }

        @Override
        public final String getAvatarUrl()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getAvatarUrl();
        }

        @Override
        public final String getCountry()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getCountry();
        }

        @Override
        public final String getLoginSid()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getLoginSid();
        }

        @Override
        public final String getEmail()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getEmail();
        }

        @Override
        public final String getAddress()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getAddress();
        }

        @Override
        public final String getSecret()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getSecret();
        }

        @Override
        public final String getUserAccount()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getUserAccount();
        }

        @Override
        public final String getChannelId()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getChannelId();
        }

        @Override
        public final String getStoredUserId()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getStoredUserId();
        }

        @Override
        public final String getUserId()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getUserId();
        }

        @Override
        public final String getNickname()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.systemInfo.getNickname();
        }

        /**
         * When the service is gone no request is made, and the caller gets the current time in
         * milliseconds; otherwise the operation handler's returned value is passed through.
         */
        @Override
        public final long requestConvertRecords(int page, int pageSize)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestConvertRecords(page, pageSize);
        }

        @Override
        public final long requestCoinTask(int opType, long missionId)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestCoinTask(opType, missionId);
        }

        @Override
        public final long requestBindUser(String token, int bindType)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestBindUser(token, bindType);
        }

        @Override
        public final long requestByClassName(String className, String params)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestByClassName(className, params);
        }

        @Override
        public final long requestLogin(String mobile, String code, int loginType, String thirdToken)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestLogin(mobile, code, loginType, thirdToken);
        }

        /**
         * Posted rather than run here, so the recovery happens on the download handler's thread in
         * order with other posted commands.
         */
        @Override
        public final void recoverAllTasks()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            manager.messageHandler.sendEmptyMessage(DownloadManager.DownloadMessageHandler.MESSAGE_RECOVER_ALL_TASK);
        }

        @Override
        public final void removeTasksByType(int type)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The type is boxed into msg.obj; the handler reads it back from there.
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_REMOVE_TASK_BY_TYPE, Integer.valueOf(type)));
        }

        /**
         * Mutates observerInfos on the binder thread before posting. A second call with the same
         * id reuses and overwrites the same DownloadTaskInfo, for example changing its filePath,
         * instead of adding a new entry.
         */
        @Override
        public final void startSession(int type, String id, String filePath, int category)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            DownloadTaskInfo item = manager.observerInfos.get(id);
            if (item == null) {
                item = new DownloadTaskInfo();
                manager.observerInfos.put(id, item);
            }
            // The entry is marked with status 8 and handed to the handler as a network-complete
            // event.
            item.status = 8;
            item.filePath = filePath;
            item.category = category;
            item.id = id;
            item.type = type;
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_NETWORK_COMPLETE, item));
        }

        /**
         * A null url drops the call. Otherwise url, path, description, title, extras and flags
         * go onto a new task as given, and max retries are marked.
         */
        @Override
        public final void submitTask(int type, String title, String description, String url, String path, Bundle extras, int flags)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            if (url != null) {
                // Fully qualified because the imported DownloadTask is the task.model class used
                // by the menu code, not this download task.
                com.valsaro.inputmethod.service.assist.download.DownloadTask task = new com.valsaro.inputmethod.service.assist.download.DownloadTask();
                task.setUrl(url);
                task.setSpecifiedPath(path);
                task.setDescription(description);
                task.setType(type);
                task.setTitle(title);
                task.markMaxRetry();
                task.setExtras(extras);
                task.setFlags(flags);
                manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_SUBMIT_TASK, task));
            }
        }

        @Override
        public final void cancelNotification(long id)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            // Only the service's liveness is checked; cancelling goes through a static method of
            // MenuTaskManager.
            MenuTaskManager.cancelNotification(id);
        }

        @Override
        public final void launchIntents(long id, Intent intent, Intent completeIntent, String title, String summary, String detail, boolean wakeScreen)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            // launchIntents and sendIntents share showAlarmNotification; the only difference is
            // that sendIntents passes a null detail.
            engine.assistManager.showAlarmNotification(id, intent, completeIntent, title, summary, detail, wakeScreen);
        }

        @Override
        public final void sendIntents(long id, Intent intent, Intent completeIntent, String title, String summary, boolean wakeScreen)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            engine.assistManager.showAlarmNotification(id, intent, completeIntent, title, summary, null, wakeScreen);
        }

        /**
         * Under LOCK, walks queue 0 and re-flags each task: false when canShow rejects it, true
         * when it passes and no task in queue 1 matches it on both type and action id. A task that
         * passes but matches a task in queue 1 is skipped and its flag is left as it was.
         */
        @Override
        public final void restartInput(EditorInfo config)
        {
            AssistService serviceImpl = service;
            if (serviceImpl == null) {
                return;
            }
            MenuTaskManager manager = serviceImpl.assistManager;
            synchronized (MenuTaskManager.LOCK) {
                if (manager.menuLists == null) {
                    return;
                }
                TaskQueue pool = manager.menuLists.get(0);
                if (pool == null) {
                    return;
                }
                ArrayList<DownloadTask> tasks = pool.getTasks();
                if (tasks != null && !tasks.isEmpty()) {
                    TaskQueue shownPool = manager.menuLists.get(1);
                    ArrayList<DownloadTask> shownTasks;
                    if (shownPool != null) {
                        shownTasks = shownPool.getTasks();
                    } else {
                        shownTasks = null;
                    }
                    // Treated as 0 when queue 1 is missing or empty, so every task that canShow
                    // accepts is flagged true without comparison.
                    int shownCount = shownTasks != null && !shownTasks.isEmpty() ? shownTasks.size() : 0;
                    DownloadTask candidate = null;
                    boolean found = false;
                    for (DownloadTask item : tasks) {
                        if (item != null) {
                            if (manager.canShow(item, true)) {
                                if (shownCount > 0) {
                                    // skip tasks that are already shown
                                    for (DownloadTask shown : shownTasks) {
                                        // Example: queue 1 holds a task with type NOTIFY and
                                        // action id 5. A queue-0 item with the same type and id
                                        // resets candidate to null and is skipped. Any other item
                                        // leaves candidate set to itself after the inner loop.
                                        if (shown != null && item.type == shown.type && item.getActionId() == shown.getActionId()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = item;
                                    }
                                    if (candidate == null) {
                                        continue;
                                    }
                                    manager.updateFlag(String.valueOf(item.getId()), true);
                                } else {
                                    manager.updateFlag(String.valueOf(item.getId()), true);
                                    candidate = item;
                                }
                                found = true;
                                continue;
                            }
                            manager.updateFlag(String.valueOf(item.getId()), false);
                        }
                    }
                    // found is set once any task passes checkTask and is not already shown, even
                    // when a later task is one already shown. The listener therefore only ever
                    // gets onNotice(null, true).
                    if (found && manager.listener != null) {
                        manager.listener.onNotice(null, found);
                    }
                }
            }
        }

        /**
         * A null listener is ignored rather than passed to the RemoteCallbackList.
         */
        @Override
        public final void registerCallback(OperationResultListener listener)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            if (listener != null) {
                engine.eventListeners.register(listener);
            }
        }

        @Override
        public final void registerListener(DownloadTaskObserver callback)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            // A null observer returns early, and then the binder is not installed as the download
            // listener either.
            if (callback == null) {
                return;
            }
            engine.noticeListeners.register(callback);
            // Runs on every registration; it installs this binder so download events reach the
            // observers in noticeListeners.
            engine.noticeManager.setDownloadListener(this);
        }

        /**
         * Forwards onCompleted to each observer's onTaskAdded.
         */
        @Override
        public final void onCompleted(DownloadTaskInfo baseAdInfo)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            RemoteCallbackList<DownloadTaskObserver> observers = engine.noticeListeners;
            // beginBroadcast and finishBroadcast must be paired. A RemoteException from one
            // observer is swallowed so the rest still receive the event.
            int count = observers.beginBroadcast();
            for (int index = 0; index < count; ++index) {
                try {
                    observers.getBroadcastItem(index).onTaskAdded(baseAdInfo);
                } catch (RemoteException ignored) {

                }
            }
            observers.finishBroadcast();
        }

        @Override
        public final void registerObserver(NoticeListener client)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            if (client != null) {
                engine.itemListeners.register(client);
            }
        }

        /**
         * Replaces mainCallback on each call, so only the most recently registered client hears
         * installs. The UpdateCallback argument is not forwarded, and a RemoteException from a
         * dead client is swallowed.
         */
        @Override
        public final void registerInstallListener(ClientCallback callback)
        {
            AssistService engine = this.service;
            if (engine == null) {
                return;
            }
            engine.noticeManager.mainCallback = new ServiceCallback()
            {
                @Override
                public final void dispatch(String type, int flags, String excludeAction, Bundle extras, UpdateCallback data)
                {
                    try {
                        callback.dispatch(type, flags, excludeAction, extras);
                    } catch (RemoteException ignored) {

                    }
                }
            };
        }

        @Override
        public final void resumeTask(String url)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The url travels as msg.obj; the resume itself runs on the download handler.
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_RESUME, url));
        }

        @Override
        public final void setLong(String key, long value)
        {
            // Writes go to AssistSettings only while the service is alive. start() repeats init
            // and does not commit; commits come from prepare() or the delayed TimerHandler
            // message.
            if (service == null) {
                return;
            }
            AssistSettings.init();
            AssistSettings.setLong(key, value);
            start();
        }

        @Override
        public final void setTaskPausable(String url, boolean pausable)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The new download task only carries url and pausable to the handler; it is not
            // submitted as a download.
            com.valsaro.inputmethod.service.assist.download.DownloadTask item = new com.valsaro.inputmethod.service.assist.download.DownloadTask();
            item.setUrl(url);
            item.setPausable(pausable);
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_SET_TASK_PAUSABLE, item));
        }

        @Override
        public final void setAllTasksPausable(boolean pausable)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The flag is boxed into msg.obj, the same way removeTasksByType boxes its type.
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_SET_ALL_TASK_PAUSABLE, Boolean.valueOf(pausable)));
        }

        @Override
        public final boolean addItem(DownloadTask task)
        {
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            // Returns false both when the service is gone and when the manager rejects the task.
            return engine.assistManager.addItem(task);
        }

        @Override
        public final long requestCoinDetails(int page, int pageSize)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestCoinDetails(page, pageSize);
        }

        @Override
        public final List<DownloadTaskInfo> getDownloadInfosByType(int type)
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            DownloadManager manager = engine.noticeManager;
            // Read directly on the binder thread rather than posted, so the caller gets the result
            // synchronously.
            return manager.getDownloadInfosByType(type);
        }

        @Override
        public final void resetAllTasks()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            manager.messageHandler.sendEmptyMessage(DownloadManager.DownloadMessageHandler.MESSAGE_RESET_ALL_TASK);
        }

        /**
         * Two independent steps. First, unless an alarm item is already stored under the
         * notification key, the first valid category-2001 task in queue 0 is shown now or
         * scheduled for later. Then, for matching editor packages, the first valid category-2000
         * task may open a notice.
         */
        @Override
        public final void startInput(EditorInfo config)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            // This check of alarmItems runs before LOCK is taken.
            if (manager.alarmItems == null || !manager.alarmItems.containsKey("MenuAlarmManager.notification")) {
                synchronized (MenuTaskManager.LOCK) {
                    if (manager.menuLists != null) {
                        TaskQueue pool = manager.menuLists.get(0);
                        if (pool != null && !pool.getTasks().isEmpty()) {
                            ArrayList<DownloadTask> tasks = pool.getTasks();
                            if (tasks != null && !tasks.isEmpty()) {
                                for (DownloadTask item : tasks) {
                                    if (item == null || item.getCategory() != 2001 || !MenuTaskManager.isValid(item)) {
                                        continue;
                                    }
                                    // Example: showTime is now + 60000, so delay is 60000. The
                                    // alarm fires at delay plus a freshly read current time, which
                                    // is a few ms past showTime at most.
                                    long delay = item.getShowTime() - System.currentTimeMillis();
                                    if (delay > 0L) {
                                        // schedule the notification for later
                                        if (manager.notificationSender == null) {
                                            manager.notificationSender = new AlarmScheduler(manager.context, manager);
                                            manager.notificationSender.addAction("MenuAlarmManager.notification");
                                            manager.notificationSender.register();
                                            manager.alarmItems = new TreeMap<>();
                                        }
                                        manager.alarmItems.put("MenuAlarmManager.notification", item);
                                        manager.notificationSender.schedule("MenuAlarmManager.notification", delay + System.currentTimeMillis());
                                    } else {
                                        manager.updateNotification(item);
                                    }
                                    // Only the first valid category-2001 task is handled, whether
                                    // it was scheduled or shown.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (config != null && config.packageName != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(MenuTaskManager.TAG, "checkNoticeOnStartInput " + config.packageName);
                }
                // Package filter: with a keyword list, the package must appear in it; without one,
                // the package name must contain "launcher". A network connection is also required.
                synchronized (MenuTaskManager.LOCK) {
                    if (manager.keywords != null && !manager.keywords.contains(config.packageName)) {
                        return;
                    }
                    if (manager.keywords == null && !config.packageName.contains("launcher")) {
                        return;
                    }
                    if (manager.menuLists == null) {
                        return;
                    }
                    if (!NetworkUtil.isNetworkConnected(manager.context)) {
                        return;
                    }
                    TaskQueue pool = manager.menuLists.get(0);
                    if (pool != null && !pool.getTasks().isEmpty()) {
                        ArrayList<DownloadTask> tasks = pool.getTasks();
                        if (tasks != null && !tasks.isEmpty()) {
                            for (DownloadTask item : tasks) {
                                if (item == null || item.getCategory() != 2000 || !MenuTaskManager.isValid(item)) {
                                    continue;
                                }
                                // Only a NOTIFY task with action code 3001 and non-null action
                                // data opens the notice. removeFromAllGroups(2000) runs either
                                // way, and the return ends the call after the first valid task.
                                if (item.type == TaskType.NOTIFY && item.getActionCode() == 3001
                                        && item.getActionData() != null) {
                                    NoticeLauncher.open(manager.context, item.getActionData());
                                }
                                manager.removeFromAllGroups(2000);
                                return;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void unregisterCallback(OperationResultListener listener)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            // A null listener is ignored.
            if (listener != null) {
                engine.eventListeners.unregister(listener);
            }
        }

        @Override
        public final void unregisterListener(DownloadTaskObserver callback)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            if (callback == null) {
                return;
            }
            // The binder stays the download listener even after the last observer leaves, so later
            // events are broadcast to an empty list.
            engine.noticeListeners.unregister(callback);
        }

        /**
         * Forwards onPaused to each observer's onTaskFinished; exceptions from dead clients are
         * ignored.
         */
        @Override
        public final void onPaused(DownloadTaskInfo baseAdInfo)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            RemoteCallbackList<DownloadTaskObserver> observers = engine.noticeListeners;
            int count = observers.beginBroadcast();
            for (int index = 0; index < count; ++index) {
                try {
                    observers.getBroadcastItem(index).onTaskFinished(baseAdInfo);
                } catch (RemoteException ignored) {
                }
            }
            observers.finishBroadcast();
        }

        @Override
        public final void unregisterObserver(NoticeListener clientCallback)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            if (clientCallback != null) {
                engine.itemListeners.unregister(clientCallback);
            }
        }

        @Override
        public final void restartTask(String url)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_RESTART_TASK, url));
        }

        /**
         * Unlike the AssistSettings setters, this goes straight to ConfigStore without init or
         * start().
         */
        @Override
        public final void putIntConfig(String key, int amount)
        {
            if (service == null) {
                return;
            }
            ConfigStore.putIntConfig(key, amount);
        }

        @Override
        public final void setString(String key, String value)
        {
            if (service == null) {
                return;
            }
            AssistSettings.init();
            AssistSettings.setString(key, value);
            start();
        }

        @Override
        public final boolean getBoolean(String key, boolean def)
        {
            // Returns false when the service is gone, whatever def is.
            if (service == null) {
                return false;
            }
            AssistSettings.init();
            return AssistSettings.getBoolean(key, def);
        }

        @Override
        public final long requestCoinBalance(int coinExchange)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestCoinBalance(coinExchange);
        }

        @Override
        public final long requestAccountList(int page, int pageSize)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestAccountList(page, pageSize);
        }

        @Override
        public final void stopAllTasks()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The same message onDestroy posts before unregistering the connectivity receiver.
            manager.messageHandler.sendEmptyMessage(DownloadManager.DownloadMessageHandler.MESSAGE_STOP_ALL_TASK);
        }

        /**
         * Forwards onUpdated to each observer's onTaskUpdated.
         */
        @Override
        public final void onUpdated(DownloadTaskInfo baseAdInfo)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            RemoteCallbackList<DownloadTaskObserver> observers = engine.noticeListeners;
            int count = observers.beginBroadcast();
            for (int index = 0; index < count; ++index) {
                try {
                    observers.getBroadcastItem(index).onTaskUpdated(baseAdInfo);
                } catch (RemoteException ignored) {
                }
            }
            observers.finishBroadcast();

        }

        @Override
        public final void pauseTask(String url)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_PAUSE, url));
        }

        /**
         * Writes through ConfigStore.saveConfig, not putIntConfig.
         */
        @Override
        public final void saveConfig(String key, int value)
        {
            if (service == null) {
                return;
            }
            ConfigStore.saveConfig(key, value);
        }

        @Override
        public final void setBoolean(String key, boolean value)
        {
            if (service == null) {
                return;
            }
            AssistSettings.init();
            AssistSettings.setBoolean(key, value);
            start();
        }

        @Override
        public final long requestUnbind(int bindType)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestUnbind(bindType);
        }

        @Override
        public final long requestPagedList(int page, int pageSize)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestPagedList(page, pageSize);
        }

        @Override
        public final void deleteAllDownloads()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            manager.messageHandler.sendEmptyMessage(DownloadManager.DownloadMessageHandler.MESSAGE_DELETE_ALL_TASK);
        }

        /**
         * Forwards onAdded to each observer's onTaskPaused.
         */
        @Override
        public final void onAdded(DownloadTaskInfo baseAdInfo)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            RemoteCallbackList<DownloadTaskObserver> observers = engine.noticeListeners;
            int count = observers.beginBroadcast();
            for (int index = 0; index < count; ++index) {
                try {
                    observers.getBroadcastItem(index).onTaskPaused(baseAdInfo);
                } catch (RemoteException ignored) {
                }
            }
            observers.finishBroadcast();

        }

        @Override
        public final void deleteTask(String url)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            DownloadManager manager = engine.noticeManager;
            // The url is the task key in msg.obj; deletion runs on the download handler.
            manager.messageHandler.sendMessage(manager.messageHandler.obtainMessage(DownloadManager.DownloadMessageHandler.MESSAGE_DELETE_TASK, url));
        }

        @Override
        public final void setInt(String key, int value)
        {
            if (service == null) {
                return;
            }
            AssistSettings.init();
            AssistSettings.setInt(key, value);
            start();
        }

        @Override
        public final DownloadTaskInfo getDownloadObserverInfo(String url)
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            DownloadManager manager = engine.noticeManager;
            return manager.getDownloadObserverInfo(url);
        }

        @Override
        public final List<DownloadTaskInfo> getAllDownloadInfos()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            DownloadManager manager = engine.noticeManager;
            return manager.getAllDownloadInfos();
        }

        @Override
        public final List<DownloadTask> findByType(int type)
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.assistManager.findByType(type);
        }

        @Override
        public final int getIntConfig(String key)
        {
            if (service == null) {
                return 0;
            }
            // Returns 0 when the service is gone, which a caller cannot tell apart from a stored
            // 0.
            return ConfigStore.getIntConfig(key);
        }

        /**
         * Runs only when ConfigStore reports enabled and the interval since the last check has
         * expired. The check time is written before the prompts, so a second call soon after does
         * nothing.
         */
        @Override
        public final void save()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            AssistHandler manager = engine.alarmManager;
            if (ConfigStore.isEnabled()) {
                long now = System.currentTimeMillis();
                if (AlarmScheduler.isExpired(AssistSettings.getLastCheckTime(), now)) {
                    AssistSettings.setLastCheckTime(now);
                    manager.shouldShowPrompt("BlcAlarmManager.getConfig", now, AssistSettings.getLastConfigTime());
                    if (ConfigStore.isFlagOn("010023")) {
                        // a notice interval between 2 and 23 hours is checked here, otherwise by the alarm
                        if (ConfigStore.getIntConfig("110086") >= 2 && ConfigStore.getIntConfig("110086") < 24) {
                            // Example: with 110086 set to 6, the threshold is 6 × 3600000 =
                            // 21,600,000 ms, so a last notice 7 hours ago resets the notice key.
                            // The long literal keeps the product from overflowing int.
                            if (now - AssistSettings.getLastNoticeTime()
                                    >= ConfigStore.getIntConfig("110086") * 3600000L) {
                                manager.resetKey("BlcAlarmManager.getNotice");
                            }
                        } else {
                            manager.shouldShowPrompt("BlcAlarmManager.getNotice", now, AssistSettings.getLastNoticeTime());
                        }
                    }
                    // The value read here is discarded.
                    ConfigStore.getIntConfig("110049");
                }
            }
        }

        @Override
        public final boolean hasItemOfType(int type)
        {
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            return engine.assistManager.hasItemOfType(type);
        }

        @Override
        public final long requestCoinTasks()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestCoinTasks();
        }

        @Override
        public final String getUrlAddress(String type)
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            // Looks the address up in the URL store built at onCreate; null when the service is
            // gone.
            return engine.prefs.getAddress(type);
        }

        @Override
        public final boolean hasSpecialItem(int code)
        {
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            return engine.assistManager.hasSpecialItem(code);
        }

        @Override
        public final long requestAnonymousLogin()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestAnonymousLogin();
        }

        @Override
        public final long requestUserDetail(String userId)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestUserDetail(userId);
        }

        @Override
        public final DownloadTask findItemByUid(int id)
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.assistManager.findItemByUid(id);
        }

        @Override
        public final long requestConvertInfo()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestConvertInfo();
        }

        @Override
        public final long requestConvert(String convertCode)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestConvert(convertCode);
        }

        @Override
        public final boolean hasItemByUid(int id)
        {
            AssistService engine = service;
            if (engine == null) {
                return false;
            }
            // Returns false when the service is gone, the same as for a missing item.
            return engine.assistManager.hasItemByUid(id);
        }

        @Override
        public final long requestAccountInfo()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestAccountInfo();
        }

        @Override
        public final long requestDeviceCheck(String deviceCode)
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestDeviceCheck(deviceCode);
        }

        /**
         * TaskType.values()[index] throws ArrayIndexOutOfBoundsException for an index outside the
         * enum. onTransact then reports it through CrashRethrower before rethrowing. Groups 0 to 4
         * are cleared of that style, then persisted once.
         */
        @Override
        public final void setSlot(int index)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            TaskType type = TaskType.values()[index];
            manager.removeFromGroupByStyle(0, type);
            manager.removeFromGroupByStyle(1, type);
            manager.removeFromGroupByStyle(2, type);
            manager.removeFromGroupByStyle(3, type);
            manager.removeFromGroupByStyle(4, type);
            manager.persist();
        }

        @Override
        public final long requestHotStyles()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestHotStyles();
        }

        @Override
        public final String getString(String key)
        {
            if (service == null) {
                return null;
            }
            AssistSettings.init();
            return AssistSettings.getString(key);
        }

        /**
         * Removes the given type from groups 0 through 4, then persists once.
         */
        @Override
        public final void setLevel(int group)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            manager.removeFromGroupByType(0, group);
            manager.removeFromGroupByType(1, group);
            manager.removeFromGroupByType(2, group);
            manager.removeFromGroupByType(3, group);
            manager.removeFromGroupByType(4, group);
            manager.persist();
        }

        @Override
        public final long requestPersonalInfo()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestPersonalInfo();
        }

        @Override
        public final long getLong(String key)
        {
            if (service == null) {
                return 0L;
            }
            AssistSettings.init();
            return AssistSettings.getLong(key);
        }

        /**
         * Unlike setSlot and setLevel, only groups 0 and 4 are cleared, by id, before persisting.
         */
        @Override
        public final void setPriority(int index)
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager manager = engine.assistManager;
            manager.removeFromGroupById(0, index);
            manager.removeFromGroupById(4, index);
            manager.persist();
        }

        @Override
        public final int getInt(String key)
        {
            if (service == null) {
                return 0;
            }
            AssistSettings.init();
            return AssistSettings.getInt(key);
        }

        @Override
        public final long requestWalletInfo()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestWalletInfo();
        }

        @Override
        public final long requestTaskList()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestTaskList();
        }

        @Override
        public final long requestSessionInfo()
        {
            AssistService engine = service;
            if (engine == null) {
                return System.currentTimeMillis();
            }
            return engine.timeTracker.requestSessionInfo();
        }

        /**
         * Any RuntimeException thrown while dispatching a remote call is handed to
         * CrashRethrower.postCrash and then rethrown, so the stub's own handling still sees it.
         */
        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                CrashRethrower.postCrash(e);
                throw e;
            }
        }

        /**
         * Only initializes AssistSettings; the setters call it after writing.
         */
        @Override
        public final void start()
        {
            if (service == null) {
                return;
            }
            AssistSettings.init();
        }

        /**
         * Does the same init and commit as TimerHandler's message 1.
         */
        @Override
        public final void prepare()
        {
            if (service == null) {
                return;
            }
            AssistSettings.init();
            AssistSettings.commit();
        }

        /**
         * The refresh runs asynchronously on TaskRunner at default priority; this call returns
         * before it finishes.
         */
        @Override
        public final void finish()
        {
            AssistService engine = service;
            if (engine == null) {
                return;
            }
            MenuTaskManager assistManager = engine.assistManager;
            TaskRunner.executeWithPriority(new RefreshTask(assistManager), PanelType.eDefault);
        }

        /**
         * Returns the first category-2005 task in queue 1, or null when there is none.
         */
        @Override
        public final DownloadTask getLastSession()
        {
            DownloadTask candidate = null;
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            MenuTaskManager manager = engine.assistManager;
            if (manager.menuLists == null) {
                return null;
            }
            TaskQueue pool = manager.menuLists.get(1);
            if (pool == null) {
                return null;
            }
            ArrayList<DownloadTask> pendingTasks = pool.getTasks();
            if (pendingTasks == null || pendingTasks.isEmpty()) {
                return null;
            }
            for (DownloadTask item : pendingTasks) {
                if (item != null && item.getCategory() == 2005) {
                    candidate = item;
                    break;
                }
            }
            return candidate;
        }

        /**
         * Collects category 2005 and 2007 tasks from queue 1. The list is created only on the
         * first match, so a caller gets null rather than an empty list when none match.
         */
        @Override
        public final List<DownloadTask> getSessions()
        {
            List<DownloadTask> sessionItems = null;
            AssistService serviceImpl = service;
            if (serviceImpl == null) {
                return null;
            }
            MenuTaskManager manager = serviceImpl.assistManager;
            if (manager.menuLists == null) {
                return null;
            }
            TaskQueue pool = manager.menuLists.get(1);
            if (pool == null) {
                return null;
            }
            ArrayList<DownloadTask> tasks = pool.getTasks();
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            for (DownloadTask item : tasks) {
                if (item != null && (item.getCategory() == 2005 || item.getCategory() == 2007)) {
                    if (sessionItems == null) {
                        sessionItems = new ArrayList<>();
                    }
                    sessionItems.add(item);
                }
            }
            return sessionItems;
        }

        @Override
        public final List<DownloadTask> getRecentSessions()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            // Recent sessions are the manager's tasks found by type 2006.
            return engine.assistManager.findByType(2006);
        }

        @Override
        public final List<DownloadTask> getPendingSessions()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            MenuTaskManager manager = engine.assistManager;
            TaskQueue taskPool = null;
            if (manager.menuLists != null) {
                taskPool = manager.menuLists.get(3);
            }
            if (taskPool != null) {
                // Returns whatever queue 3's getTasks gives; null when menuLists or queue 3 is
                // missing.
                return taskPool.getTasks();
            }
            return null;
        }

        @Override
        public final List<DownloadTask> getHistory()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            MenuTaskManager manager = engine.assistManager;
            TaskQueue taskPool = null;
            if (manager.menuLists != null) {
                taskPool = manager.menuLists.get(2);
            }
            if (taskPool != null) {
                // History is queue 2's task list, returned as getTasks gives it.
                return taskPool.getTasks();
            }
            return null;
        }

        @Override
        public final List<DownloadTask> getSecondaryItems()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.assistManager.getSecondaryItems();
        }

        @Override
        public final DownloadTask findActiveItem()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.assistManager.findActiveItem();
        }

        @Override
        public final DownloadTask findActiveItemByCode()
        {
            AssistService engine = service;
            if (engine == null) {
                return null;
            }
            return engine.assistManager.findActiveItemByCode();
        }
    }

    /**
     * Static, so it holds no reference to the service. It handles only what == 1; any other
     * message is ignored.
     */
    final static class TimerHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    AssistSettings.init();
                    AssistSettings.commit();
                    break;
                default:
            }
        }
    }

    /**
     * The synchronized method serializes notices, because a RemoteCallbackList allows only one
     * broadcast at a time. It walks from the last listener to the first, and itemListeners is read
     * at call time, so the lists built in onCreate are the ones used.
     */
    private NoticeCallback itemBroadcaster = new NoticeCallback()
    {
        @Override
        public final synchronized void onNotice(DownloadTask task, boolean inStartInput)
        {
            RemoteCallbackList<NoticeListener> callbackList = itemListeners;
            int position = callbackList.beginBroadcast();
            while (position > 0) {
                position--;
                try {
                    callbackList.getBroadcastItem(position).onNotice(task, inStartInput);
                } catch (RemoteException ignored) {

                }
            }
            callbackList.finishBroadcast();

        }
    };

    /**
     * Handed to the operation handler in onCreate. Each result carries the requestId and class
     * names back to every listener, last to first, and dead clients are skipped through the
     * ignored RemoteException.
     */
    private OperationEventCallback eventBroadcaster = new OperationEventCallback()
    {
        @Override
        public final synchronized void onOperation(String body, int operation, long requestId, String className, String resultClassName)
        {
            RemoteCallbackList<OperationResultListener> callbackList = eventListeners;
            int position = callbackList.beginBroadcast();
            while (position > 0) {
                position--;
                OperationResultListener callback = callbackList.getBroadcastItem(position);
                try {
                    callback.onOperationResult(body, operation, requestId, className, resultClassName);
                } catch (RemoteException ignored) {

                }
            }
            callbackList.finishBroadcast();
        }
    };
}

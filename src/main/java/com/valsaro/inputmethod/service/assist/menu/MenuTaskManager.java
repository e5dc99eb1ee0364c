/*
 * Keeps task items for menus and notifications in a SparseArray of TaskQueue groups guarded by the
 * shared LOCK. Group 0 is the master list, and refreshAndCount rebuilds the filtered groups 1 to 4
 * from it. The constructor starts restoreState on a TaskRunner thread; it may post an update
 * notice and then loads group 0 from the backup file, and addItem calls it again so a restore
 * happens before the first merge. addItem merges or appends into group 0 and updates the per-id
 * flags that decide the notice state, while the removal and purge methods edit groups and set
 * dirty so persist can hand group 0 to RefreshTask for saving. Notifications are posted and
 * cancelled under the class simple name as tag, either directly or from onAction for the item
 * stored in alarmItems.
 */
package com.valsaro.inputmethod.service.assist.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.alarm.AlarmScheduler;
import com.valsaro.common.notification.NotificationHelper;
import com.valsaro.common.util.config.BitmapUtils;
import com.valsaro.common.util.device.AppInfoUtils;
import com.valsaro.common.util.device.AppStorage;
import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.common.util.file.FileUtil;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.image.ImageLoadCallback;
import com.valsaro.image.ImageLoadHelper;
import com.valsaro.inputmethod.service.assist.device.ConfigStore;
import com.valsaro.inputmethod.service.assist.external.binder.DeviceInfoProvider;
import com.valsaro.inputmethod.service.assist.external.impl.AssistHandler;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;
import com.valsaro.inputmethod.service.assist.task.model.TaskQueue;
import com.valsaro.inputmethod.service.assist.notice.NoticeCallback;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps menu and notification items in groups, stored in a SparseArray used as a simple map:
 * - 0: all items
 * - 1: valid items
 * - 2: valid items of kind 2002 that are not notify items
 * - 3: valid notify items of kind 2002
 * - 4: valid items of kind 2004
 * Group 0 is saved to and restored from a backup file.
 */
public class MenuTaskManager implements AlarmScheduler.ActionListener {
    public static final String TAG = "a";
    /**
     * Monitor taken around reads and writes of menuLists and flags here and in RefreshTask; a
     * zero-length array serves only as a lock object.
     */
    public static final byte[] LOCK = new byte[0];

    /**
     * Set at the end of restoreState so later calls from addItem return at once; it stays false
     * when no backup file exists, so each addItem then reruns the version check, which by then
     * finds the stored version equal and posts nothing.
     */
    private volatile boolean initialized;
    /**
     * Set whenever a group list changes or refreshAndCount marks an item finished; RefreshTask
     * clears it and writes group 0.
     */
    public volatile boolean dirty;
    public Context context;

    /**
     * Told about each item addItem accepts, together with the visibility canShow computed for it.
     */
    public NoticeCallback listener;
    private DeviceInfoProvider config;
    /**
     * Maps an item id, as a string, to whether that item can show; updateFlag derives the notice
     * state from all entries and purgeExpired drops entries of removed items.
     */
    public TreeMap<String, Boolean> flags;
    /**
     * Group index to queue, created lazily, so it stays null until a restore installs group 0 or
     * addItem runs.
     */
    public SparseArray<TaskQueue> menuLists;
    public AlarmScheduler notificationSender;
    /**
     * Id of the last task notification posted, cancelled by postTaskNotification before the next
     * one is posted.
     */
    private int currentId;
    private AssistHandler provider;
    /**
     * Filled from DisplayUtils.getLauncherPackages at the end of restoreState, which happens only
     * when a backup file exists.
     */
    public List<String> keywords;
    /**
     * Read by onAction, which posts the entry under the key "MenuAlarmManager.notification" and
     * then removes it.
     */
    public TreeMap<String, DownloadTask> alarmItems;

    /**
     * The application context is kept so the manager does not hold an activity.
     * NotificationHelper.getInstance runs here, before the peekInstance calls in this class.
     * restoreState runs later on a TaskRunner thread, so menuLists can still be null right after
     * construction.
     */
    public MenuTaskManager(Context context, AssistHandler msgThread, DeviceInfoProvider config) {
        this.context = context.getApplicationContext();
        provider = msgThread;
        this.config = config;
        NotificationHelper.getInstance(context);
        TaskRunner.executeWithPriority(new Runnable() {
            @Override
            public void run() {
                restoreState();
            }
        }, PanelType.eDefault);
    }

    /**
     * Uses the same tag as showAlarmNotification and postTaskNotification, so an id cancels only
     * notifications this class posted.
     */
    public static void cancelNotification(long id) {
        NotificationHelper.peekInstance().cancelNotification(MenuTaskManager.class.getSimpleName(), id);
    }

    /** Writes group 0 to the backup file now, if a list changed since the last write. */
    public final void persist() {
        // Runs on the caller's thread and waits for LOCK while the file is written.
        new RefreshTask(this).run();
    }

    public static boolean isMenuEnabled() {
        // Value 2 is what updateFlag stores while at least one flag is true.
        return AssistSettings.getNoticeState() == 2;
    }

    final String getBackupPath() {
        // One fixed file in the app's files directory, shared by restoreState and RefreshTask.
        return AppStorage.getFilesDirPath(context) + File.separator + "list_menu.bak";
    }

    /**
     * Order matters: the version check runs first and stores the current version, then the backup
     * is read, filtered after a version change, and installed as group 0. Group 0 is installed
     * only when it does not exist yet; if addItem already created it, the restored list is
     * dropped.
     */
    @SuppressWarnings("unchecked")
    private void restoreState() {
        if (initialized) {
            return;
        }

        // The stored last version is 0 on a first run, which skips both the update notice and the
        // filtering. Example: last 5 and current 7 gives the notice and the filter; last 7 and
        // current 5 skips the notice but still filters.
        int versionCode = config.getCurrentVersion();
        int lastVersion = AssistSettings.getLastUpdateVersion();
        // Stored before the comparison below, so any later call sees equal versions and does
        // nothing version-related.
        AssistSettings.setLastUpdateVersion(versionCode);
        if (lastVersion > 0 && lastVersion < versionCode) {
            Intent intent = SettingIntents.createIntent(context, null, 256);
            // Needed because context is the application context, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // cancel previous notifications
            cancelNotification(625L);
            cancelNotification(1L);
            // show update notification
            showAlarmNotification(1L, intent, null, context.getString(R.string.update_notification_text), context.getString(R.string.update_notification_summary), null, false);
        }

        String path = getBackupPath();
        File file = new File(path);
        // Returns before initialized and keywords are set, so a missing file makes later addItem
        // calls try again.
        if (!file.exists()) {
            return;
        }

        ArrayList<DownloadTask> list = null;
        try {
            // A file that cannot be read, or holds an object that is not an ArrayList, throws and
            // lands in the catch; the file is deleted and list stays null.
            list = (ArrayList<DownloadTask>) FileUtil.readList(path);
        } catch (Exception e) {
            // data corrupt
            FileUtil.deleteFile(path);
        }

        // after a version change only items of kind 2005, 2006 and 2007 are kept
        if (lastVersion != 0 && lastVersion != versionCode) {
            // Null entries are skipped. When no item has a kept kind, cachedList stays null, list
            // becomes null and nothing is restored.
            if (list != null && !list.isEmpty()) {
                ArrayList<DownloadTask> cachedList = null;
                for (DownloadTask item : list) {
                    if (item == null) {
                        continue;
                    }
                    int kind = item.getKind();
                    if (kind == 2005 ||
                            kind == 2006 ||
                            kind == 2007) {
                        if (cachedList == null) {
                            cachedList = new ArrayList<DownloadTask>();
                        }
                        cachedList.add(item);
                    }
                }
                list.clear();
                list = cachedList;
            }
        }

        // if has backup cache
        synchronized (LOCK) {
            // The restored list becomes group 0 only if there is something to restore and no group
            // 0 exists yet.
            if (list != null && !list.isEmpty()
                    && (menuLists == null || menuLists.get(0) == null)) {
                TaskQueue queue = new TaskQueue();
                queue.tasks = list;
                if (menuLists == null) {
                    menuLists = new SparseArray<TaskQueue>();
                }
                menuLists.append(0, queue);
            }
        }
        // Set even when the backup gave no usable items, so a later addItem does not read the file
        // again.
        initialized = true;

        // init keywords
        keywords = DisplayUtils.getLauncherPackages(context);
    }

    /**
     * Rebuilds groups 1 to 4 from group 0.
     *
     * @return number of valid items of kind 2002
     */
    public final int refreshAndCount() {
        synchronized (LOCK) {
            int count = 0;

            if (menuLists == null) {
                return count;
            }

            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return count;
            }

            TaskQueue cache;

            // Derived groups are emptied and refilled in place rather than replaced by new queues.
            cache = menuLists.get(4);
            if (cache != null) {
                cache.clear();
            }

            cache = menuLists.get(2);
            if (cache != null) {
                cache.clear();
            }

            cache = menuLists.get(3);
            if (cache != null) {
                cache.clear();
            }

            cache = menuLists.get(1);
            if (cache != null) {
                cache.clear();
            }

            List<DownloadTask> list = queue.getTasks();
            // With an empty group 0, the derived groups stay empty after the clearing above and
            // the count is 0.
            if (list == null || list.isEmpty()) {
                return count;
            }

            // Example: an item with start <= now < end and finished false is marked finished, sets
            // dirty, and goes to group 1; if it is kind 2002 and not a notify item it also goes to
            // group 2 and count becomes 1. Marking it finished makes canShow return false for it
            // from then on.
            for (DownloadTask task : list) {
                if (isValid(task)) {
                    if (!task.finished) {
                        task.finished = true;
                        dirty = true;
                    }
                    addToGroup(task, 1);
                }
                if (isValidOfType(task, 2002)) {
                    if (task.isNotify()) {
                        addToGroup(task, 3);
                    } else {
                        addToGroup(task, 2);
                    }
                    count++;
                } else if (isValidOfType(task, 2004)) {
                    addToGroup(task, 4);
                }
            }

            return count;
        }
    }

    /**
     * Adds the item to the given group, creating the group if needed.
     */
    private void addToGroup(DownloadTask item, int index) {
        TaskQueue queue = menuLists.get(index);
        if (queue == null) {
            queue = new TaskQueue();
            queue.addTask(item);
            menuLists.append(index, queue);
        } else {
            queue.addTask(item);
        }
    }

    /**
     * Valid when now lies in [start, end), or when start, end and interval are all 0, or when
     * start and end are 0 and fewer whole minutes than the interval have passed since lastTime.
     * Example: interval 30 and lastTime 10 minutes ago gives 600000 / 60000 = 10 < 30, so the item
     * is valid; at 30 minutes it is not. A set start with end 0 matches none of the cases.
     */
    public static boolean isValid(DownloadTask item) {
        if (item == null) {
            return false;
        }

        long now = System.currentTimeMillis();
        long start = item.getStartTime();
        long end = item.getEndTime();
        long lastTime = item.getLastTime();
        long minutes = item.getIntervalMinutes();

        return start <= now && end > now ||
                minutes == 0 && start == 0 && end == 0 ||
                start == 0 && end == 0 && (now - lastTime) / 60000L < minutes;
    }

    private static boolean isValidOfType(DownloadTask item, int kind) {
        return item != null && item.getKind() == kind && isValid(item);
    }

    /**
     * Code 1017 items pass only when more than the configured number of days has passed since the
     * stored time; other codes always pass. Example: config 3 gives 3 * 24 * 3600 * 1000 =
     * 259200000 ms, so a last showing 4 days ago passes. The 24L keeps the product in long
     * arithmetic. The stored time changes only when markAsShown is true, so a check with false
     * does not use up the slot.
     */
    private static boolean passesDailyLimit(DownloadTask item, boolean markAsShown) {
        // items with code 1017 are shown at most once per configured number of days
        if (item.getCode() == 1017) {
            int conf = ConfigStore.getIntConfig("110031");
            long time = System.currentTimeMillis();
            if (time - AssistSettings.getHotwordNoticeKey() > conf * 24L * 3600 * 1000) {
                if (markAsShown) {
                    AssistSettings.setHotwordNoticeKey(time);
                }
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes only the first item of the given kind. The break right after the removal stops the
     * for-each loop before it would throw ConcurrentModificationException. dirty is set for any
     * group, not only group 0.
     */
    public final void removeFromGroupByType(int index, int type) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return;
            }

            TaskQueue queue = menuLists.get(index);
            if (queue == null) {
                return;
            }

            boolean removed = false;
            List<DownloadTask> list = queue.getTasks();
            for (DownloadTask item : list) {
                if (type == item.getKind()) {
                    removed = true;
                    dirty = true;
                    list.remove(item);
                    break;
                }
            }

            if (removed && list.isEmpty()) {
            }
        }
    }

    /**
     * Same as removeFromGroupByType, matching the first item with the given code.
     */
    public final void removeFromGroupByCode(int index, int code) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return;
            }

            TaskQueue queue = menuLists.get(index);
            if (queue == null) {
                return;
            }

            boolean removed = false;
            List<DownloadTask> list = queue.getTasks();
            for (DownloadTask item : list) {
                if (code == item.getCode()) {
                    removed = true;
                    dirty = true;
                    list.remove(item);
                    break;
                }
            }

            if (removed && list.isEmpty()) {
            }
        }
    }

    /**
     * Same as removeFromGroupByType, matching the first item with the given id.
     */
    public final void removeFromGroupById(int index, int id) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return;
            }

            TaskQueue queue = menuLists.get(index);
            if (queue == null) {
                return;
            }

            boolean removed = false;
            List<DownloadTask> list = queue.getTasks();
            for (DownloadTask item : list) {
                if (id == item.getId()) {
                    removed = true;
                    dirty = true;
                    list.remove(item);
                    break;
                }
            }

            if (removed && list.isEmpty()) {
            }
        }
    }

    /**
     * Walks backwards by index, so a removal does not shift items still to be visited. Group 0
     * loses every item of the given type; any other group loses only the last matching one. A null
     * type removes nothing.
     */
    public final void removeFromGroupByStyle(int index, TaskQueue.TaskType type) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return;
            }

            TaskQueue queue = menuLists.get(index);
            if (queue == null) {
                return;
            }

            boolean removed = false;
            List<DownloadTask> list = queue.getTasks();
            if (list != null && !list.isEmpty()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    DownloadTask item = list.get(i);
                    if (type != null && type == item.type) {
                        removed = true;
                        list.remove(item);
                        dirty = true;
                        if (index != 0) {
                            break;
                        }
                    }
                }

                if (removed && list.isEmpty()) {
                }
            }
        }
    }

    /**
     * Searches group 1, so the result reflects validity as of the last refreshAndCount. Returns a
     * new list of the matches, or null rather than an empty list when nothing matches or the group
     * is missing.
     */
    public final List<DownloadTask> findByType(int kind) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(1);
            if (queue != null) {
                List<DownloadTask> list = queue.getTasks();
                if (list != null && !list.isEmpty()) {
                    List<DownloadTask> result = null;
                    for (DownloadTask item : list) {
                        if (item != null && item.getKind() == kind) {
                            if (result == null) {
                                result = new ArrayList<DownloadTask>();
                            }
                            result.add(item);
                        }
                    }
                    return result;
                }
            }

            return null;
        }
    }

    public final void showAlarmNotification(long id, Intent intent, Intent completeIntent, String title, String summary, String detail, boolean wakeScreen) {
        NotificationHelper helper = NotificationHelper .peekInstance();
        String tag = MenuTaskManager.class.getSimpleName();
        // A null title is replaced with the app name; summary, detail and wakeScreen pass through
        // unchanged.
        if (title == null) {
            title = context.getString(R.string.app_name);
        }
        helper.postNotification(tag, id, context, intent, completeIntent, title, summary, detail, wakeScreen);
    }

    @Override
    public final void onAction(String action) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "onAlarmAction");
        }
        if (alarmItems == null) {
            return;
        }
        DownloadTask item = alarmItems.get("MenuAlarmManager.notification");
        updateNotification(item);
        alarmItems.remove("MenuAlarmManager.notification");
    }

    /**
     * The stored value is for this id only; the notice state becomes 2 if this or any other entry
     * is true, else 1. Example: with {"5": true}, updateFlag("7", false) finds "5" and keeps state
     * 2; once every entry is false, the state is 1.
     */
    public final void updateFlag(String id, boolean enabled) {
        synchronized (LOCK) {
            if (flags == null) {
                flags = new TreeMap<String, Boolean>();
            }
            flags.put(id, enabled);
            if (!enabled) {
                for (Map.Entry<String, Boolean> entry : flags.entrySet()) {
                    if (entry.getValue()) {
                        enabled = true;
                        break;
                    }
                }
            }
            if (enabled) {
                AssistSettings.setNoticeState(2);
            } else {
                AssistSettings.setNoticeState(1);
            }
        }
    }

    /**
     * Merges the item into group 0 under LOCK. restoreState is called while LOCK is held, which
     * works because Java monitors are reentrant; since menuLists is created first, the restore
     * still installs the backup as long as group 0 does not exist yet. Returns false for a null
     * item or an installed kind 2006 package, true otherwise.
     */
    public final boolean addItem(DownloadTask item) {
        synchronized (LOCK) {
            if (item == null) {
                return false;
            }

            if (menuLists == null) {
                menuLists = new SparseArray<TaskQueue>();
            }

            boolean found = false;

            restoreState();

            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                queue = new TaskQueue();
                menuLists.append(0, queue);
            }

            List<DownloadTask> list = queue.getTasks();
            for (int i = 0, size = list.size(); i < size; i++) {
                DownloadTask task = list.get(i);
                // Invalid existing items are never replaced, so a matching but expired entry
                // leaves the new item to be appended.
                if (!isValid(task)) {
                    continue;
                }
                // A notify item replaces an existing notify item with the same id, or the one
                // holding the same single-instance kind or code, or a kind 2006 item with the same
                // package name, or a kind 2007 item with the same target URL.
                if (item.type == TaskQueue.TaskType.NOTIFY) {
                    if (task != null
                            && task.type == TaskQueue.TaskType.NOTIFY
                            && (task.getId() == item.getId()
                            || task.getKind() == 2001 && item.getKind() == 2001
                            || task.getKind() == 2003 && item.getKind() == 2003
                            || task.getKind() == 2005 && item.getKind() == 2005
                            || task.getKind() == 2006 && task.getPackageName() != null && task.getPackageName().equals(item.getPackageName())
                            || task.getCode() == 1015 && item.getCode() == 1015
                            || task.getCode() == 1017 && item.getCode() == 1017
                            || task.getKind() == 2007 && task.getTargetUrl() != null && task.getTargetUrl().equals(item.getTargetUrl())
                            || task.getCode() == 1020 && item.getCode() == 1020)) {
                        list.set(i, item);
                        found = true;
                        break;
                    }
                } else {
                    // Any other item replaces only an entry with the same type, kind and id.
                    if (task != null
                            && task.type == item.type
                            && task.getKind() == item.getKind()
                            && task.getId() == item.getId()) {
                        list.set(i, item);
                        found = true;
                        break;
                    }
                }
            }

            // This check runs after the loop, so a match above has already been replaced in group
            // 0; only the append, dirty, the flag and the listener are skipped.
            if (item.getKind() == 2006
                    && AppInfoUtils.isPackageInstalled(context, item.getPackageName())) {
                return false;
            }

            // Set for both replacement and append, so the next persist writes the change.
            dirty = true;
            if (!found) {
                list.add(item);
            }

            // force false checks the daily limit without storing a new time.
            boolean visible = canShow(item, false);
            updateFlag(String.valueOf(item.getId()), visible);
            if (listener != null) {
                listener.onNotice(item, visible);
            }

            return true;
        }
    }

    /**
     * Finished items never show. force is passed on to passesDailyLimit to store the time of
     * showing. Kinds not listed, such as 2001 and 2003, return false.
     */
    public final boolean canShow(DownloadTask item, boolean force) {
        if (item.finished) {
            return false;
        }
        switch (item.getKind()) {
            case 2002:
                return isValid(item) && passesDailyLimit(item, force);
            case 2004:
                if (item.getCode() == 1017) {
                    return isValid(item) && passesDailyLimit(item, force);
                }
                return isValid(item);
            case 2005:
            case 2007:
                return isValid(item);
            case 2006:
                if (AppInfoUtils.isPackageInstalled(context, item.getPackageName())) {
                    return false;
                }
                return isValid(item);
            default:
                return false;
        }
    }

    public final void updateNotification(DownloadTask item) {
        // show notification
        if (item != null) {
            String appName = item.getAppName();
            final String title = item.getTitle();
            final String iconUrl = item.getIconUrl();
            final String picUrl = item.getPicUrl();
            final DownloadTask task = item;
            if ((task.type != TaskQueue.TaskType.NOTIFY || title == null || task.getSubKind() != 3001
                    || task.getExtra() == null) && task.type != TaskQueue.TaskType.HOTWORD
                    && task.getCode() != 1017) {
                TaskQueue.TaskType type = TaskQueue.TaskType.NOTIFY;
            }
            final String itemAppName = appName;
            final NotificationHelper notifier = NotificationHelper.getInstance(context);
            // Loads an image when either URL is non-empty; a non-null iconUrl is used over picUrl.
            if (!TextUtils.isEmpty(picUrl) || !TextUtils.isEmpty(iconUrl)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "updateNotification picUrl = " + picUrl + ", iconUrl = " + iconUrl);
                }
                String url = iconUrl != null ? iconUrl : picUrl;
                ImageLoadHelper.loadBitmapWithCallback(context, url, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccessed(String url, Bitmap bitmap) {
                        // An icon is scaled to the intrinsic size of app_high_icon.
                        if (iconUrl != null) {
                            Resources res = context.getResources();
                            Drawable drawable = res.getDrawable(R.drawable.app_high_icon);
                            bitmap = BitmapUtils.scaleBitmap(bitmap, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        // Exactly one bitmap survives: with iconUrl set it becomes the icon
                        // argument, otherwise the loaded picture goes in the last argument.
                        Bitmap iconBitmap = iconUrl != null ? bitmap : null;
                        bitmap = iconBitmap != null ? null : bitmap;
                        int resId = iconUrl != null ? R.drawable.browser_ic : R.drawable.app_high_icon;
                        String shownAppName = itemAppName != null ? itemAppName : context.getString(R.string.app_name);
                        postTaskNotification(notifier, task, resId, iconBitmap, null, shownAppName, title, bitmap);
                    }

                    @Override
                    public void onLoadFailed(String url, String msg) {
                        // On a failed load the notification is posted without images, using the
                        // same icon choice and app name fallback as on success.
                        int resId = iconUrl != null ? R.drawable.browser_ic : R.drawable.app_high_icon;
                        String shownAppName = itemAppName != null ? itemAppName : context.getString(R.string.app_name);
                        postTaskNotification(notifier, task, resId, null, null, shownAppName, title, null);
                    }
                });
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(TAG, "updateNotification picUrl is null");
                }
                int resId = R.drawable.app_high_icon;
                if (appName == null) {
                    appName = context.getString(R.string.app_name);
                }
                // Without URLs the app icon and app name fallback are used, with no bitmaps.
                postTaskNotification(notifier, task, resId, null, null, appName, title, null);
            }
        }

        // Runs for every call: drops the first kind 2001 item from group 0 and purges expired
        // items.
        removeFromGroupByType(0, 2001);
        purgeExpired();
    }

    /**
     * Callers pass the app name as title and the item title as message. The previous notification
     * is cancelled first, so at most one task notification from here is shown at a time. The form
     * with bitmaps is used only for notify items with a message, sub kind 3001 or 3004 and
     * non-null extra; otherwise the plain form drops both bitmaps.
     */
    private void postTaskNotification(NotificationHelper helper, DownloadTask item, int resId, Bitmap bitmap, Intent intent, String title, String message, Bitmap detail) {
        helper.cancelNotification(MenuTaskManager.class.getSimpleName(), currentId);
        currentId = item.getId();
        if (item.type == TaskQueue.TaskType.NOTIFY && message != null &&
                (item.getSubKind() == 3001 || item.getSubKind() == 3004)
                && item.getExtra() != null) {
            helper.postNotification(MenuTaskManager.class.getSimpleName(), currentId, context, resId, bitmap, intent, title, message, detail);
        } else {
            helper.postNotification(MenuTaskManager.class.getSimpleName(), currentId, context, resId, intent, title, message);
        }
        helper.removeNotificationId(MenuTaskManager.class.getSimpleName(), currentId);
    }

    /**
     * Returns the first valid item with code 1015 in group 0, or null.
     */
    public final DownloadTask findActiveItem() {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return null;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return null;
            }
            DownloadTask item = null;
            for (DownloadTask task : list) {
                if (task != null && task.getCode() == 1015 && isValid(task)) {
                    item = task;
                    break;
                }
            }
            return item;
        }
    }

    /**
     * Same as findActiveItem, for code 1020.
     */
    public final DownloadTask findActiveItemByCode() {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return null;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return null;
            }
            DownloadTask item = null;
            for (DownloadTask task : list) {
                if (task != null && task.getCode() == 1020 && isValid(task)) {
                    item = task;
                    break;
                }
            }
            return item;
        }
    }

    /**
     * Checks group 0 for an item of the kind, valid or not.
     */
    public final boolean hasItemOfType(int type) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return false;
            }
            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return false;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return false;
            }
            for (DownloadTask task : list) {
                if (task != null && task.getKind() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the progress field against id in group 4, which refreshAndCount fills with valid
     * kind 2004 items.
     */
    public final DownloadTask findItemByUid(int id) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(4);
            if (queue == null) {
                return null;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return null;
            }
            for (DownloadTask task : list) {
                if (task != null && task.progress == id) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Boolean form of findItemByUid over the same group 4 items.
     */
    public final boolean hasItemByUid(int id) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return false;
            }
            TaskQueue queue = menuLists.get(4);
            if (queue == null) {
                return false;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return false;
            }
            for (DownloadTask task : list) {
                if (task != null && task.progress == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the first valid kind 2003 item of group 0. If it is not an UPDATE item and its code is
     * not 1015, it is removed and returned; otherwise null is returned and the item stays.
     */
    public final DownloadTask takeNextPending() {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return null;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return null;
            }
            DownloadTask item = null;
            for (DownloadTask task : list) {
                if (isValidOfType(task, 2003)) {
                    item = task;
                    break;
                }
            }
            if (item != null) {
                if (item.type != TaskQueue.TaskType.UPDATE
                        && item.getCode() != 1015) {
                    // Removes the first kind 2003 item of each group, valid or not, then purges;
                    // LOCK is taken again reentrantly.
                    removeFromAllGroups(2003);
                    return item;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Looks in group 4 for an item with progress -16 and the given code.
     */
    public final boolean hasSpecialItem(int code) {
        synchronized (LOCK) {
            if (menuLists == null) {
                return false;
            }
            TaskQueue queue = menuLists.get(4);
            if (queue == null) {
                return false;
            }
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return false;
            }
            for (DownloadTask task : list) {
                if (task != null && task.progress == -16 && task.getCode() == code) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each call removes at most one item of the kind per group, then purges expired items from
     * group 0.
     */
    public final void removeFromAllGroups(int kind) {
        removeFromGroupByType(0, kind);
        removeFromGroupByType(1, kind);
        removeFromGroupByType(2, kind);
        removeFromGroupByType(3, kind);
        removeFromGroupByType(4, kind);
        purgeExpired();
    }

    /**
     * Null when there are no lists or no group 4; group 4 is filled by refreshAndCount.
     */
    public final List<DownloadTask> getSecondaryItems() {
        synchronized (LOCK) {
            if (menuLists == null) {
                return null;
            }
            TaskQueue queue = menuLists.get(4);
            if (queue == null) {
                return null;
            }
            return queue.getTasks();
        }
    }

    /**
     * Rebuilds group 0 without expired items; groups 1 to 4 are left as they are until the next
     * refreshAndCount.
     */
    public final void purgeExpired() {
        synchronized (LOCK) {
            if (menuLists == null) {
                return;
            }
            boolean removed = false;
            TaskQueue queue = menuLists.get(0);
            if (queue == null) {
                return;
            }
            // Despite its name, this list collects the items that are kept.
            ArrayList<DownloadTask> expired = null;
            List<DownloadTask> list = queue.getTasks();
            if (list == null || list.isEmpty()) {
                return;
            }
            long now = System.currentTimeMillis();
            for (DownloadTask item : list) {
                long end = item.getEndTime();
                long lastTime = item.getLastTime();
                long intervalMinutes = item.getIntervalMinutes();
                // An item expires when end is set and has passed, or when end is 0, the interval
                // is non-zero, and at least that many whole minutes have passed since lastTime.
                // Example: end 0, interval 30, lastTime 45 minutes ago gives 45 >= 30, so it is
                // removed; end 0 with interval 0 is kept.
                if (end <= now && (end != 0 || intervalMinutes != 0)
                        && (end != 0 || (now - lastTime) / 60000L >= intervalMinutes)) {
                    if (flags != null) {
                        flags.remove(String.valueOf(item.getId()));
                    }
                    removed = true;
                } else {
                    if (expired == null) {
                        expired = new ArrayList<DownloadTask>();
                    }
                    expired.add(item);
                }
            }
            // The list is replaced only when something was removed; when every item expired, tasks
            // is set to null.
            if (removed) {
                dirty = true;
                queue.tasks = expired;
            }
        }
    }
}

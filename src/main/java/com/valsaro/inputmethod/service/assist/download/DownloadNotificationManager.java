/*
 * Groups download tasks into up to seven status groups and posts one summary notification per
 * group. Tasks are kept in downloadsById, keyed by url. add, removeByUrl and addAll classify a
 * task with the isActive/isErrored/... predicates and call the matching updateX methods. Those
 * methods filter downloadsById and pass the matching list to showNotifications. That method
 * rebuilds the group's NotificationItem from buildNotificationItem, formats a title of at most two
 * task titles plus a count, and posts or cancels through NotificationHelper with the group
 * constant as id. startTime is shared by all posts until clear cancels every recorded notification
 * and empties the task map.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.valsaro.common.notification.NotificationHelper;
import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.beidian.BeidianDownloadActivity;
import com.valsaro.inputx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DownloadNotificationManager implements DownloadTaskRepository {
    /**
     * Also passed as the notification tag to postNotification and cancelNotification, so every
     * group notification from this class shares it.
     */
    private static final String TAG = "d";

    private NotificationHelper notificationManager;
    private final Context context;
    /**
     * Keyed by task url. Only active tasks are inserted, by add and addAll, and every updateX
     * method recomputes its group from the values held here.
     */
    private TreeMap<String, DownloadTask> downloadsById;
    /**
     * Holds the last built item per group id; showNotifications removes and rebuilds a group's
     * entry each time it runs.
     */
    private TreeMap<Integer, NotificationItem> notificationItems;
    /**
     * Passed with every posted notification. It is set on the first post and kept until clear
     * resets it to 0.
     */
    private long startTime;

    public DownloadNotificationManager(Context context) {
        this.context = context;
        this.notificationManager = NotificationHelper.getInstance(context);
        this.notificationItems = new TreeMap<>();
        downloadsById = new TreeMap<>();
    }

    @Override
    public void clear() {
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "cancelAllNotification");
        final TreeMap<String, Integer> notificationIds = notificationManager.notificationIds;

        // The loop below removes keys from notificationIds, so it walks this copy; removing
        // entries from the map being iterated would throw ConcurrentModificationException.
        TreeMap<String, Integer> checkNotificationIds = new TreeMap<>();
        if (notificationIds != null && !notificationIds.isEmpty()) {
            for (Map.Entry<String, Integer> item : notificationIds.entrySet()) {
                checkNotificationIds.put(item.getKey(), item.getValue());
            }
        }
        if (!checkNotificationIds.isEmpty()) {
            for (Map.Entry<String, Integer> item : checkNotificationIds.entrySet()) {
                String key = item.getKey();
                long id = item.getValue();
                if (DebugLog.isEnabled()) DebugLog.debug(NotificationHelper.TAG, "cancelNotification id = " + id);
                // Each recorded id is cancelled through the helper's notificationManager field and
                // then removed from the helper's map, so it is not cancelled again later.
                notificationManager.notificationManager.cancel((int) id);
                notificationManager.notificationIds.remove(key);
            }
        }
        // Resetting startTime gives the next posted notification a fresh timestamp.
        // notificationItems is left as is because showNotifications rebuilds a group's entry
        // before using it.
        startTime = 0;
        downloadsById.clear();
    }

    @Override
    public void add(DownloadTask taskInfo) {
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "updateNotification");

        if (taskInfo == null)
            return;

        // Tasks whose state bits mark them as only waiting produce no notification and are not
        // stored.
        if (TaskFlags.isWaitingOnly(taskInfo.getStateBits())) {
            return;
        }

        // 热词词库不显示通知
        if (taskInfo.getType() == 6)
            return;

        // The checks run in this order and the first match wins. An active task is stored by url
        // and both the error and active groups are refreshed, so a task that moved from failed
        // back to running leaves the error count. The other branches refresh the active group
        // first, dropping the task from the running count, then their own group.
        if (isActive(taskInfo)) {
            downloadsById.put(taskInfo.getUrl(), taskInfo);
            updateError();
            updateActive();
            return;
        }

        // Non-active tasks are not written to downloadsById here; their group is rebuilt from
        // whatever the map already holds.
        if (isCompleted(taskInfo)) {
            updateActive();
            updateCompleted();
            return;
        }

        if (isErrored(taskInfo)) {
            updateActive();
            updateError();
            return;
        }

        if (isAiTalkPackage(taskInfo)) {
            updateActive();
            updateAiTalk();
            return;
        }

        if (isInstalledPackage(taskInfo)) {
            updateActive();
            updateFinished();
            return;
        }

        if (isPluginPackage(taskInfo)) {
            updateActive();
            updatePlugin();
            return;
        }

        if (isExpressionPackage(taskInfo)) {
            updateActive();
            updateExpression();
            return;
        }
    }

    /**
     * Removes the download with the given url and refreshes the notification of its group.
     */
    @Override
    public void removeByUrl(String id) {
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "cancelNotification id = " + id);

        if (downloadsById == null) {
            return;
        }

        // Reads the stored task before removing it so its state selects the group to refresh. For
        // an unknown url the task is null, every predicate fails and nothing is refreshed.
        final DownloadTask taskInfo = downloadsById.get(id);
        downloadsById.remove(id);

        // The task is already gone from downloadsById, so the refreshed group loses it; a group
        // left empty has its notification cancelled.
        if (isActive(taskInfo)) {
            updateActive();
            return;
        }

        if (isErrored(taskInfo)) {
            updateError();
            return;
        }

        if (isCompleted(taskInfo)) {
            updateCompleted();
            return;
        }

        if (isAiTalkPackage(taskInfo)) {
            updateAiTalk();
            return;
        }

        if (isExpressionPackage(taskInfo)) {
            updateExpression();
            return;
        }

        if (isPluginPackage(taskInfo)) {
            updatePlugin();
            return;
        }

        if (isInstalledPackage(taskInfo)) {
            updateFinished();
            return;
        }
    }

    @Override
    public void addAll(Collection<DownloadTask> taskInfoList) {
        // An empty collection returns without touching any notification.
        if (taskInfoList.isEmpty()) {
            return;
        }

        // Visible non-active tasks are collected here and passed to add only after the loop, once
        // the active group has been rebuilt from every active task in the batch.
        ArrayList<DownloadTask> removeList = new ArrayList<>();
        for (DownloadTask taskInfo : taskInfoList) {
            if (taskInfo == null || TaskFlags.isWaitingOnly(taskInfo.getStateBits())) {
                continue;
            }

            // Active tasks are stored without posting, and one updateActive after the loop posts
            // them together. An active type-6 task skips this branch and lands in removeList,
            // where add ignores type 6.
            if (isActive(taskInfo) && taskInfo.getType() != 6) {
                downloadsById.put(taskInfo.getUrl(), taskInfo);
                continue;
            }

            if (taskInfo.isNotifying()) {
                removeList.add(taskInfo);
                continue;
            }

            // Tasks that are not notifying are removed by url, which refreshes the group of the
            // task previously stored under that url.
            removeByUrl(taskInfo.getUrl());
        }
        updateActive();
        for (DownloadTask taskInfo : removeList) {
            add(taskInfo);
        }
    }

    private void showNotifications(Collection<DownloadTask> downloads, int type) {
        // An empty group cancels its notification (tag TAG, id type) instead of posting.
        if (downloads.isEmpty()) {
            DebugLog.error(TAG, "updateNotifications return: " + type);
            notificationManager.cancelNotification(TAG, type);
            return;
        }

        // Drops the old item so the group is rebuilt only from the current list.
        notificationItems.remove(type);
        for (DownloadTask download : downloads) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug(TAG, "DownloadInfo type : " + download.getType() + " , visibility : "
                        + download.isNotifying() + " , status : " + download.getStatus());
            }
            // buildNotificationItem returns null for hidden tasks. While the slot is still null,
            // each task tries to create the item; later tasks only add their first title to it.
            if (notificationItems.get(type) == null) {
                NotificationItem item = buildNotificationItem(download);
                notificationItems.put(type, item);
            } else {
                NotificationItem other = buildNotificationItem(download);
                if (other != null) {
                    notificationItems.get(type).addTitle(type, other.titles[0]);
                }
            }
        }

        NotificationItem item = notificationItems.get(type);
        // Nothing is posted if no task in the list was notifying.
        if (item == null || item.titleCount == 0) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (item != null) {
            String formatString = null;
            // The running, error and finished groups insert titleCount into their format string.
            // The status-8 groups pass a fixed type to getTypeDescription: 1 for the installed
            // group (tasks of type 1 or 7), and 13, 14 or 15 for the others.
            switch (item.type) {
                case ICON_ACTIVE:
                    formatString = context.getString(R.string.download_notification_download_running);
                    formatString = String.format(formatString, item.titleCount);
                    break;
                case ICON_ERROR:
                    formatString = context.getString(R.string.download_notification_download_error);
                    formatString = String.format(formatString, item.titleCount);
                    break;
                case ICON_DOWNLOADS:
                    formatString = context.getString(R.string.download_notification_download_finished);
                    formatString = String.format(formatString, item.titleCount);
                    break;
                case ICON_FINISHED:
                    formatString = DownloadMessages.getTypeDescription(context, R.string.message_install_succeed_format, 1);
                    break;
                case ICON_AITALK:
                    formatString = DownloadMessages.getTypeDescription(context, R.string.message_install_succeed_format, 13);
                    break;
                case ICON_PLUGIN:
                    formatString = DownloadMessages.getTypeDescription(context, R.string.download_finished_format, 14);
                    break;
                case ICON_EXPRESSION:
                    formatString = DownloadMessages.getTypeDescription(context, R.string.message_install_succeed_format, 15);
                    break;
            }
            sb.append(formatString);
        }

        // Example: stored titles "A10%" and "B20%" with titleCount 3 append "(A10%, B20%...)".
        // With one title only "(A10%)" is appended.
        sb.append("(");
        sb.append(item.titles[0]);
        if (item.titleCount > 1) {
            sb.append(", ");
            sb.append(item.titles[1]);
            if (item.titleCount > 2) {
                sb.append("...");
            }
        }
        sb.append(")");
        String title = sb.toString();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "NotificationItem title : " + title
                    + " , description : " + item.description
                    + " , id : " + item.type
                    + ", running : " + item.running);
        }

        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        notificationManager.postNotification(TAG, item.type, context, item.iconRes, item.contentIntent,
                item.deleteIntent, title, item.description, item.running, startTime);
    }

    /**
     * Build a notification item for the given download, or null if the download isn't shown.
     */
    private NotificationItem buildNotificationItem(DownloadTask download) {
        // Hidden tasks yield null, which showNotifications skips.
        if (!download.isNotifying()) {
            return null;
        }
        int type = getNotificationItemType(download);
        int iconRes = R.drawable.app_high_icon;
        String description;
        boolean running;
        String title = download.getTitle();
        // Without a task title, a localized name for the task type is used; unlisted types fall
        // back to the unknown-type string.
        if (title == null) {
            int typeDef;
            switch (download.getType()) {
                case 3:
                    typeDef = R.string.downloadType_application;
                    break;
                case 1:
                case 7:
                    typeDef = R.string.downloadType_theme_package;
                    break;
                case 2:
                    typeDef = R.string.classdict_desc;
                    break;
                case 6:
                    typeDef = R.string.downloadType_hotword_dictionary;
                    break;
                case 4:
                    typeDef = R.string.downloadType_user_dictionary;
                    break;
                case 8:
                    typeDef = R.string.downloadType_mmp_application;
                    break;
                case 5:
                    typeDef = R.string.downloadType_stroke_package;
                    break;
                case 9:
                    typeDef = R.string.downloadType_layout_package;
                    break;
                case 13:
                    typeDef = R.string.downloadType_aitalk_package;
                    break;
                case 14:
                    typeDef = R.string.downloadType_plugin_package;
                    break;
                case 15:
                    typeDef = R.string.downloadType_expression_package;
                    break;
                default:
                    typeDef = R.string.downloadType_unknown;
                    break;
            }
            title = context.getString(typeDef);
        }
        // The percent is appended with no separator, so title "Theme" at 45 percent becomes
        // "Theme45%".
        title = title + download.percent + "%";

        int status = download.getStatus();
        Intent intent = null;
        // Active tasks get an ongoing item. Statuses 5 and 6 get a non-ongoing item with the same
        // view intent. Status 4 opens the installer only for types 3, 8 and 22. Status 7 shows a
        // waiting-to-install description. Any other status leaves the description null.
        if (isActive(download)) {
            description = context.getString(R.string.download_notification_click_to_view);
            intent = buildViewIntent(download);
            running = true;
        } else if (status == 6 || status == 5) {
            description = context.getString(R.string.download_notification_click_to_view);
            intent = buildViewIntent(download);
            running = false;
        } else if (status == 4) {
            if (download.getType() == 3 || download.getType() == 8 || download.getType() == 22) {
                intent = createAppInstallIntent(context, download.getFilePath());
            }
            description = context.getString(R.string.download_finished);
            running = false;
        } else if (status == 7) {
            description = DownloadMessages.getTypeDescription(context, R.string.message_install_waiting_format, download.getType());
            running = false;
        } else {
            description = null;
            running = false;
        }

        NotificationItem item = new NotificationItem();
        item.type = type;
        item.iconRes = iconRes;
        item.description = description;
        item.contentIntent = intent;
        item.deleteIntent = null;
        item.running = running;

        // On a fresh item (type 0), addTitle sets the type and stores the title as titles[0] with
        // titleCount 1.
        item.addTitle(type, title);
        return item;
    }

    private Intent buildViewIntent(DownloadTask download) {
        // Only type 22 gets an intent, which opens BeidianDownloadActivity. Every other type gets
        // null, so its notification has no content intent.
        if (download.getType() == 22) {
            Intent intent = new Intent(context, BeidianDownloadActivity.class);
            return intent;
        }
        return null;
    }

    /**
     * Determine the notification id for the given download.
     */
    private int getNotificationItemType(DownloadTask download) {
        // Returns 0 when the task is null or matches no group, and addTitle treats 0 as an unset
        // type. The check order mirrors add, so a task maps to the same group in both.
        int type = 0;
        if (download != null) {
            if (isActive(download)) {
                type = ICON_ACTIVE;
            } else if (isErrored(download)) {
                type = ICON_ERROR;
            } else if (isCompleted(download)) {
                type = ICON_DOWNLOADS;
            } else if (isAiTalkPackage(download)) {
                type = ICON_AITALK;
            } else if (isInstalledPackage(download)) {
                type = ICON_FINISHED;
            } else if (isPluginPackage(download)) {
                type = ICON_PLUGIN;
            } else if (isExpressionPackage(download)) {
                type = ICON_EXPRESSION;
            }
        }
        return type;
    }

    /**
     * Build and show a notification for the set of active downloads.
     */
    private void updateActive() {
        // Filters the whole map on each call, so the group reflects every stored active task, not
        // only the one that triggered the refresh.
        ArrayList<DownloadTask> actives = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isActive(item))
                actives.add(item);
        }
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "active download size : " + actives.size());
        showNotifications(actives, ICON_ACTIVE);
    }

    /**
     * Build and show a notification for the set of failed downloads.
     */
    private void updateError() {
        ArrayList<DownloadTask> error = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isErrored(item))
                error.add(item);
        }
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "error download size : " + error.size());
        showNotifications(error, ICON_ERROR);
    }

    private void updateCompleted() {
        ArrayList<DownloadTask> completed = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isCompleted(item))
                completed.add(item);
        }
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "finished download size : " + completed.size());
        showNotifications(completed, ICON_DOWNLOADS);
    }

    private void updatePlugin() {
        ArrayList<DownloadTask> plugins = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isPluginPackage(item))
                plugins.add(item);
        }
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "finished download size : " + plugins.size());
        showNotifications(plugins, ICON_PLUGIN);
    }

    private void updateAiTalk() {
        ArrayList<DownloadTask> aitalks = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isAiTalkPackage(item))
                aitalks.add(item);
        }
        showNotifications(aitalks, ICON_AITALK);
    }

    private void updateExpression() {
        ArrayList<DownloadTask> expressions = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isExpressionPackage(item))
                expressions.add(item);
        }
        showNotifications(expressions, ICON_EXPRESSION);
    }

    private void updateFinished() {
        ArrayList<DownloadTask> finished = new ArrayList<>();
        for (DownloadTask item : downloadsById.values()) {
            if (isInstalledPackage(item))
                finished.add(item);
        }
        if (DebugLog.isEnabled()) DebugLog.debug(TAG, "finished download size : " + finished.size());
        showNotifications(finished, ICON_FINISHED);
    }

    /**
     * Build the intent that installs the downloaded APK.
     */
    private static Intent createAppInstallIntent(Context context, String filePath) {
        // Without a file path or context there is no install intent, and the notification gets no
        // content intent.
        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            filePath = "file://" + filePath;
            intent.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The grant flags let the receiving installer read, and write through, the content URI
            // handed out by FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The FileProvider authority is the package name plus ".fileprovider", so package "p"
            // gives "p.fileprovider"; an empty package name returns null.
            final String packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            // Android 7.0 文件不能使用 File URI , 需要绑定 FileProvider
            final Uri fileUri = FileProvider.getUriForFile(context, packageName + ".fileprovider", new File(filePath));
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * Statuses 0, 1 and 3 count as active. Every predicate here also requires isNotifying, so
     * hidden tasks belong to no group.
     */
    private static boolean isActive(DownloadTask downloadInfo) {
        if (downloadInfo != null && downloadInfo.isNotifying()) {
            switch (downloadInfo.getStatus()) {
                case 0:
                case 1:
                case 3:
                    return true;
            }
        }
        return false;
    }

    private static boolean isCompleted(DownloadTask downloadInfo) {
        return downloadInfo != null && downloadInfo.isNotifying() && downloadInfo.getStatus() == 4;
    }

    private static boolean isErrored(DownloadTask downloadInfo) {
        return downloadInfo != null && downloadInfo.isNotifying() && downloadInfo.getStatus() == 6;
    }

    /**
     * Status-8 tasks are split by type: 13 here, 1 or 7 in isInstalledPackage, 14 in
     * isPluginPackage and 15 in isExpressionPackage.
     */
    private static boolean isAiTalkPackage(DownloadTask downloadInfo) {
        if (downloadInfo != null && downloadInfo.isNotifying()) {
            int status = downloadInfo.getStatus();
            int type = downloadInfo.getType();
            if (status == 8
                    && type == 13) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalledPackage(DownloadTask downloadInfo) {
        if (downloadInfo != null && downloadInfo.isNotifying()) {
            int status = downloadInfo.getStatus();
            int type = downloadInfo.getType();
            if (status == 8
                    && (type == 1 || type == 7)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPluginPackage(DownloadTask downloadInfo) {
        if (downloadInfo != null && downloadInfo.isNotifying()) {
            int status = downloadInfo.getStatus();
            int type = downloadInfo.getType();
            if (status == 8
                    && type == 14) {
                return true;
            }
        }
        return false;
    }

    private static boolean isExpressionPackage(DownloadTask downloadInfo) {
        if (downloadInfo != null && downloadInfo.isNotifying()) {
            int status = downloadInfo.getStatus();
            int type = downloadInfo.getType();
            if (status == 8
                    && type == 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consecutive ids 1001 to 1007, one per group. Each is used both as the notification id and as
     * the key in notificationItems.
     */
    private static final int ICON_ACTIVE = 1001;
    private static final int ICON_ERROR = ICON_ACTIVE + 1;
    private static final int ICON_DOWNLOADS = ICON_ERROR + 1;
    private static final int ICON_FINISHED = ICON_DOWNLOADS + 1;
    private static final int ICON_AITALK = ICON_FINISHED + 1;
    private static final int ICON_PLUGIN = ICON_AITALK + 1;
    private static final int ICON_EXPRESSION = ICON_PLUGIN + 1;
    /**
     * Accumulates one group's notification: the first two distinct titles are kept, and titleCount
     * counts every accepted title.
     */
    final static class NotificationItem {
        int type;
        int iconRes;
        String description;
        Intent contentIntent;
        Intent deleteIntent;
        boolean running;
        long totalBytes = 0;
        long downloadedBytes = 0;

        int titleCount = 0;
        String[] titles = new String[2];
        String summary = null;

        /**
         * Accepts a title only when the item's type is unset (0) or equal to type. A second title
         * equal to the first, ignoring case, is dropped without counting. From the third title on
         * nothing is stored, but the count still grows. Example: "A", "a", "B", "C" leave titles
         * {"A", "B"} and titleCount 3.
         */
        void addTitle(int type, String addtitle) {
            if (type == this.type || this.type == 0) {
                this.type = type;
                if (titleCount < 2) {
                    if (titleCount > 0 && titles[0].equalsIgnoreCase(addtitle)) {
                        return;
                    }
                    titles[titleCount] = addtitle;
                }
                titleCount++;
            }
        }
    }
}

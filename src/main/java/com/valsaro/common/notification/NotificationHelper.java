/*
 * Posts and cancels notifications through one lazily created instance, mapping a caller's type and
 * numeric id to the int id that NotificationManager uses. Every post resolves that int through
 * obtainNotificationId, builds the notification with NotificationFactory and notifies under it.
 * cancelNotification resolves the same key, cancels, then forgets the mapping. The constructor
 * creates the default channel on Android O and later, before any post can use it.
 */
package com.valsaro.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputx.R;

import java.util.Random;
import java.util.TreeMap;

public class NotificationHelper {
    public static final String TAG = "a";
    private static NotificationHelper instance;
    private Context context;
    private Random random;
    public TreeMap<String, Integer> notificationIds;
    public NotificationManager notificationManager;

    /*
     * 获取单例已构造的对象，用于无法获取到上下文情况
     * */
    public static NotificationHelper peekInstance() {
        // Returns null until getInstance has run once.
        return instance;
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null)
            instance = new NotificationHelper(context);
        return instance;
    }

    /**
     * The key joins typeId with the decimal id, so type "a" and id 7 give "a7". A new key first
     * tries the id cast to int, which keeps its low 32 bits. If another key already holds that
     * int, random ints are drawn until a free one appears. The result is stored, so later calls
     * with the same key return the same int.
     */
    private int obtainNotificationId(String typeId, long notificationId) {
        Integer newId = notificationIds.get(typeId + notificationId);
        if (newId == null) {
            newId = (int) notificationId;
            while (notificationIds.containsValue(newId)) {
                newId = random.nextInt();
            }
            notificationIds.put(typeId + notificationId, newId);
        }
        return newId;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        random = new Random();
        notificationIds = new TreeMap<String, Integer>();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 构建默认 channel（重复 create，系统会自动跳过）
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance is default; the channel id matches the one every built notification uses.
            notificationManager.createNotificationChannel(new NotificationChannel(NotificationFactory.DEFAULT_CHANNEL, "默认", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public final void postNotification(String typeId, int notificationId, Context context, int icon,
                                       Intent intent, Intent completeIntent, String title, String info, boolean autoCancel, long when) {
        // This overload keeps the given when and sets no ticker; notify errors are printed.
        int newId = obtainNotificationId(typeId, notificationId);
        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "postNotification: " + notificationId + " title: " + title + " clickIntent： " + intent + " newId: " + newId);
        Notification notification = NotificationFactory.buildNotification(context, icon, intent, completeIntent, title, info, null, autoCancel, when, newId);
        try {
            notificationManager.notify(newId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops only the mapping; a later post for this key gets a fresh id, which may differ if its
     * plain id was taken in the meantime.
     */
    public final void removeNotificationId(String typeId, long notificationId) {
        notificationIds.remove(typeId + notificationId);
    }

    public final void postNotification(String typeId, long notificationId, Context context, Intent intent,
                                       Intent completeIntent, String title, String info, String tip, boolean autoCancel) {
        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "postNotification");
        int newId = obtainNotificationId(typeId, notificationId);
        // Uses the app's high icon, the ticker tip and the current time.
        Notification notification = NotificationFactory.buildNotification(context,
                R.drawable.app_high_icon, intent, completeIntent, title, info, tip, autoCancel, newId);
        try {
            notificationManager.notify(newId, notification);
        } catch (Exception e) {
        }
    }

    public final void postNotification(String typeId, long notificationId, Context context, int icon,
                                       Intent intent, String title, String info) {
        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "postNotification");
        int newId = obtainNotificationId(typeId, notificationId);
        try {
            // Click intent only, no completion intent, and autoCancel false.
            Notification notification = NotificationFactory.buildNotification(context, icon,
                    intent, null, title, info, null, false, newId);
            notificationManager.notify(newId, notification);
        } catch (Exception e) {

        }
    }

    public final void postNotification(String typeId, long notificationId, Context context, int smallIcon, Bitmap largeIcon,
                                       Intent intent, String title, String info, Bitmap bitmapPic) {
        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "postNotification");

        int newId = obtainNotificationId(typeId, notificationId);
        // The click broadcast needs an intent, so null becomes an empty Intent. The delete
        // PendingIntent is given a null intent and so comes back null, leaving no delete intent.
        if (intent == null) {
            intent = new Intent();
        }

        Notification notification = NotificationFactory.buildNotification(context, smallIcon, largeIcon,
                title, info, null, false, 0,
                bitmapPic,
                NotificationFactory.createBroadcast(context, intent, newId),
                NotificationFactory.createBroadcast(context, null, newId));

        try {
            notificationManager.notify(newId, notification);
        } catch (Exception e) {
        }
    }

    /*
     * 移除通知
     */
    public final void cancelNotification(String typeId, long notificationId) {
        if (DebugLog.isEnabled())
            DebugLog.debug(TAG, "cancelNotification id = " + notificationId);
        try {
            // The id is resolved before the mapping is removed, so the int that was posted is the
            // one cancelled. For an unknown key this creates a mapping first, which the next line
            // drops again.
            notificationManager.cancel(obtainNotificationId(typeId, notificationId));
        } catch (Exception e) {
        }
        removeNotificationId(typeId, notificationId);
    }
}

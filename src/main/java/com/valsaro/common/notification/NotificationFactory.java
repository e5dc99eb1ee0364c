/*
 * Builds notifications on the default channel from titles, texts, icons and intents. The public
 * overloads turn click and completion intents into activity PendingIntents keyed by the
 * notification id. They pass these to the package-private builder, which fills a
 * NotificationCompat.Builder. NotificationHelper also calls that builder directly with broadcast
 * PendingIntents from createBroadcast. A failure while building yields null rather than an
 * exception.
 */
package com.valsaro.common.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valsaro.inputx.R;

public final class NotificationFactory {

    /**
     * Channel id every notification is built on; on Android O and later it must exist, which
     * NotificationHelper's constructor ensures.
     */
    public static final String DEFAULT_CHANNEL = "defaultBbIme";

    public static Notification buildNotification(Context context, int smallIcon, Intent intent,
            Intent completeIntent, String title, String info, String tip, boolean autoCancel, int newId) {
        // Passing 0 as when makes the builder use the current time.
        return buildNotification(context, smallIcon, intent, completeIntent, title, info, tip, autoCancel, 0, newId);
    }

    public static Notification buildNotification(Context context, int smallIcon, Intent intent, Intent completeIntent,
            String title, String info, String tip, boolean autoCancel, long when, int newId) {
        // A null click intent becomes an empty Intent, while a null completeIntent yields a null
        // delete intent that the builder skips.
        return buildNotification(context, smallIcon, null, title, info, tip, autoCancel, when, null,
                createActivity(context, intent == null ? new Intent() : intent, newId),
                createActivity(context, completeIntent, newId));
    }

    static Notification buildNotification(Context context, int smallIcon, Bitmap strIcon, String title, String info,
            String tip, boolean autoCancel, long when, Bitmap strPic,
            PendingIntent pendingIntent, PendingIntent pendingDel) {
        try {
            // An empty or null title falls back to the app_name string.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.app_name);
            }
            Notification notification = null;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL);
            // sdk5.0以上使用 app_high_icon
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && smallIcon == R.drawable.app_high_icon) {
                builder.setSmallIcon(R.drawable.app_high_icon);
            } else {
                builder.setSmallIcon(smallIcon);
            }
            // A when of 0 or less is replaced by the current time.
            if (when > 0) {
                builder.setWhen(when);
            } else {
                builder.setWhen(System.currentTimeMillis());
            }
            if (!TextUtils.isEmpty(tip)) {
                builder.setTicker(tip);
            }
            // Setting a large icon also turns on the default sound.
            if (strIcon != null) {
                builder.setLargeIcon(strIcon);
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            if (strPic != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(strPic));
            }
            builder.setContentTitle(title);
            builder.setContentText(info);
            builder.setContentIntent(pendingIntent);
            if (pendingDel != null) {
                builder.setDeleteIntent(pendingDel);
            }
            builder.setAutoCancel(false);
            builder.setOngoing(autoCancel);
            notification = builder.build();
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static PendingIntent createBroadcast(Context context, Intent intent, int notificationId) {
        if (context == null || intent == null) {
            return null;
        }
        // Uses the application context and the notification id as request code. With
        // FLAG_UPDATE_CURRENT, a later call for the same id and an equal intent reuses the
        // PendingIntent and replaces its extras.
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                /* requestCode */notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createActivity(Context context, Intent intent, int notificationId) {
        if (context == null || intent == null) {
            return null;
        }
        return PendingIntent.getActivity(context.getApplicationContext(),
                /* requestCode */notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

package com.valsaro.common.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A download notification is shown on the app's channel; posting it again under the same key
 * replaces it, and cancelling removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void postReplaceAndCancel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper helper = NotificationHelper.getInstance(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        helper.postNotification("DownloadTask", 5L, context, new Intent("open"), null, "皮肤下载", "10%", "下载中", false);
        helper.postNotification("DownloadTask", 5L, context, new Intent("open"), null, "皮肤下载", "60%", "下载中", false);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(NotificationFactory.DEFAULT_CHANNEL, shown.getChannelId());
        assertEquals("60%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        helper.cancelNotification("DownloadTask", 5L);
        assertEquals(0, shadowOf(manager).size());
    }
}

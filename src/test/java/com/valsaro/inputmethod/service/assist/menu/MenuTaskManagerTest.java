package com.valsaro.inputmethod.service.assist.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The assist service's notices (MenuTaskManager): what the service shows when it starts, and what
 * the keyboard reads through the notice client (AssistClient.getStatsApi).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTaskManagerTest {

    /**
     * The first start after an upgrade tells of the new version and stores the version, so later
     * starts do not. No other notice is pending for the keyboard.
     */
    @Test
    public void firstStartAfterAnUpgradeShowsTheUpdateNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Version 1 was running before; version 2 is installed now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AssistSettings.getInstance(app);
        AssistSettings.setLastUpdateVersion(1);

        AssistClient client = (AssistClient) AppServiceRegistry.acquireService(app, 48);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(com.valsaro.inputx.R.string.update_notification_text),
                shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, AssistSettings.getLastUpdateVersion());

        DownloadServiceClient notices = client.getStatsApi();
        assertEquals(0, notices.getActiveCount());
        assertNull(notices.getCurrentTask());
    }
}

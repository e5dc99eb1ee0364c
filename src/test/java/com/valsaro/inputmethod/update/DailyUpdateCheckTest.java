package com.valsaro.inputmethod.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.valsaro.android.update.util.UpdateUtils;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputx.R;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Settings main's daily update check against the server stand-in, whose data folder holds version 2
 * of the app: on Wi-Fi the APK is downloaded first, then the update dialog offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyUpdateCheckTest {
    private Application app;
    private File data;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        AppProcess.startSettings(app);
        data = Files.createTempDirectory("server-data").toFile();
        new File(data, "apk").mkdirs();
        Files.write(new File(data, "apk/com.valsaro.inputx-2.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        Files.write(new File(data, "apk/com.valsaro.inputx-2.txt").toPath(), "修复若干问题".getBytes(StandardCharsets.UTF_8));
        // The check posts to its fixed address; the device's proxy takes it to the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.start(0, data)));
        ServerStandIn.wifi(app);
        // Never checked before (the app keeps its preferences across the tests of this class).
        PreferenceUtils.putLong(app, UpdatePresenter.defaultTag, 0);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Settings main opened; gives the update dialog it shows once its check and download are done. */
    private Dialog openSettings(SettingsMainActivity[] main) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        main[0] = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog() != before); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void offersTheDownloadedVersionOnceADay() throws Exception {
        SettingsMainActivity[] main = new SettingsMainActivity[1];
        Dialog dialog = openSettings(main);
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("V2", ((TextView) dialog.findViewById(R.id.tvVersionName)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tvUpdateInfo)).getText().toString());
        assertEquals("无需流量，一键安装", ((TextView) dialog.findViewById(R.id.tvConfirm)).getText().toString());
        File[] downloaded = UpdateUtils.getDownloadDir(app, new boolean[1]).listFiles();
        assertEquals(1, downloaded.length);
        assertEquals(4, downloaded[0].length());
        dialog.findViewById(R.id.vClose).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main[0].isFinishing());

        // The same day, settings main opened again does not check again.
        Dialog again = openSettings(main);
        assertTrue(again == dialog || !(again instanceof UpdateDialog));
    }

    @Test
    public void belowTheMinimumVersionTheUpdateCannotBeClosed() throws Exception {
        Files.write(new File(data, "apk/com.valsaro.inputx.min").toPath(), "2".getBytes(StandardCharsets.UTF_8));
        SettingsMainActivity[] main = new SettingsMainActivity[1];
        Dialog dialog = openSettings(main);
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.vClose).getVisibility());
        // Install stays open (no installer here); going back leaves settings.
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertTrue(dialog.isShowing());
        ((UpdateDialog) dialog).onBackPressed();
        assertTrue(main[0].isFinishing());
    }
}

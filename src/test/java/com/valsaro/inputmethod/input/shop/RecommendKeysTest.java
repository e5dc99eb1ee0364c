package com.valsaro.inputmethod.input.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.beidian.BeidianDownloadActivity;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.view.dialog.TitledChoiceDialog;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The keyboard's recommend keys (ShopRecommendHelper), whose requests go through the keyboard's
 * assist client to the server stand-in: the shop poster (开店海报, request 6) and the recommend-
 * the-input-method key (request 7, share type 4).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendKeysTest {
    private static final String TEL = "13700137000";

    /** A phone login (not a shop owner), stored as LoginInputActivity stores it. */
    static LoginResponse logIn(Application app, String tel) throws Exception {
        ShadowChoreographer.setPaused(true);
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        Map<Integer, String> results = new HashMap<>();
        OperationHandler handler = new OperationHandler(app, (json, op, id, s2, s3) -> results.put(op, json));
        String code = ServerStandIn.smsCode(tel, () -> {
            handler.requestDeviceCheck(tel);
            ShadowLooper.idleMainLooper();
        });
        handler.requestLogin(tel, code, 1, null);
        ShadowLooper.idleMainLooper();
        LoginResponse login = GsonUtil.fromJson(results.get(1), LoginResponseInfo.class).data;
        AssistSettings.setLoginSession(login.getSession());
        AssistSettings.setLoginInfo(GsonUtil.getGson().toJson(login));
        return login;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        AssistSettings.setLoginSession(null);
        AssistSettings.setLoginInfo(null);
    }

    @Test
    public void memberWithoutAShopIsOfferedThePartnerAppsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app, TEL);
        AppProcess.start(app, app.getPackageName());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

        ime.dispatch(-104);
        Dialog owner = null;
        for (int i = 0; i < 10 && !(owner instanceof TitledChoiceDialog); i++) {
            Thread.sleep(100);
            ime.settle();
            owner = ShadowDialog.getLatestDialog();
        }
        assertTrue(owner.isShowing());
        assertEquals("确认分享？", ((TextView) owner.findViewById(R.id.tvTitle)).getText().toString());

        TextView becomeOwner = owner.findViewById(R.id.tvPositive);
        assertEquals("成为店主", becomeOwner.getText().toString());
        // The partner app's page is asked for first; it is not installed here.
        Shadows.shadowOf(app).checkActivities(true);
        becomeOwner.performClick();
        ime.settle();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BeidianDownloadActivity.class.getName(), next.getComponent().getClassName());

        // The page asks the partner's fixed https address (the JVM's proxies lead to the stand-in), which offers
        // the partner app from its data folder; its SD card is in and the system's package installer is there.
        File data = Files.createTempDirectory("server-data").toFile();
        new File(data, "apk").mkdirs();
        Files.write(new File(data, "apk/com.valsaro.beidian-3.apk").toPath(), new byte[]{'P', 'K', 3, 4});
        StubServer.start(StubServer.port(), data);
        System.setProperty("http.proxyPort", String.valueOf(StubServer.port()));
        System.setProperty("https.proxyPort", String.valueOf(StubServer.httpsProxyPort()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImeSystemState.addPackageInstaller(app);
        ActivityController<BeidianDownloadActivity> page = Robolectric.buildActivity(BeidianDownloadActivity.class, next).setup();
        TextView download = page.get().findViewById(R.id.btn_download);
        for (int i = 0; i < 30 && !"下载贝店安卓版".contentEquals(download.getText()); i++) {
            Thread.sleep(100);
            ime.settle();
        }
        assertEquals("下载贝店安卓版", download.getText().toString());

        // Downloading, the page is left: the download goes on in the notification, then the installer is offered the APK.
        download.performClick();
        page.pause().stop();
        Intent install = null;
        for (int i = 0; i < 30 && (install == null || !Intent.ACTION_VIEW.equals(install.getAction())); i++) {
            Thread.sleep(100);
            ime.settle();
            install = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("下载完成，点击安装", download.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE).contains("贝店100%"));
    }

    /** The recommend key puts the member's invitation (text and link) into the field. */
    @Test
    public void recommendKeyTypesTheServersInvitation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app, TEL);
        AppProcess.start(app, app.getPackageName());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();

        ime.dispatch(-102);
        for (int i = 0; i < 10 && ime.text().isEmpty(); i++) {
            Thread.sleep(100);
            ime.settle();
        }
        String text = ime.text();
        assertTrue(text, text.startsWith("填我的邀请码 "));
        assertTrue(text, text.matches(".*一起赚金币：http://[^/]+/files/invite\\.html\\?code=\\S+"));
    }
}

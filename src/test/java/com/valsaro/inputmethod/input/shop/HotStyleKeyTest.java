package com.valsaro.inputmethod.input.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hot-style (爆款推荐) key: the poster needs an account; without one the login is offered. A shop
 * owner (one the server stand-in lists) gets the poster, its products' QR codes drawn by ZXing.
 */
@RunWith(RobolectricTestRunner.class)
public class HotStyleKeyTest {

    @Test
    public void hotStyleKeyWithoutAnAccountOffersTheLogin() throws Exception {
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

        ime.dispatch(-105);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        assertEquals("登录账号？", Shadows.shadowOf(login).getTitle().toString());
        assertTrue(Shadows.shadowOf(login).getMessage().toString().contains("爆款推荐"));

        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ime.settle();
        Intent next = Shadows.shadowOf(ime.ime.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.valsaro.inputmethod.setting.view.account.LoginHomeActivity", next.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        StubServer.stop();
        // The assist settings are held statically across tests: the next one starts logged out.
        AssistSettings.setLoginSession(null);
        AssistSettings.setLoginInfo(null);
    }

    @Test
    public void hotStyleKeyOfALoggedInShopOwnerSharesThePosterWithItsQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String host = ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        // The owner logs in with the sent SMS code; the session and login info are stored as
        // LoginInputActivity stores them.
        String tel = "13900139000";
        Map<Integer, String> results = new HashMap<>();
        OperationHandler handler = new OperationHandler(app, (json, op, id, s2, s3) -> results.put(op, json));
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            handler.requestDeviceCheck(tel);
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(stdout);
        }
        Matcher code = Pattern.compile(tel + ": (\\d{4})").matcher(log.toString());
        assertTrue(code.find());
        handler.requestLogin(tel, code.group(1), 1, null);
        ShadowLooper.idleMainLooper();
        LoginResponseInfo login = GsonUtil.fromJson2(results.get(1), LoginResponseInfo.class);
        assertEquals(880001, login.data.shopId);
        AssistSettings.setLoginSession(login.data.getSession());
        AssistSettings.setLoginInfo(GsonUtil.getGson().toJson(login.data));

        AppProcess.start(app, app.getPackageName());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ime.dispatch(-105);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ime.settle();
        }

        File[] posters = new File(Environment.getExternalStorageDirectory(), "MineBexIME/imagecache").listFiles();
        assertNotNull(posters);
        assertEquals(1, posters.length);
        Bitmap poster = BitmapFactory.decodeFile(posters[0].getPath());
        assertEquals(640, poster.getWidth());
        int[] pixels = new int[poster.getWidth() * poster.getHeight()];
        poster.getPixels(pixels, 0, poster.getWidth(), 0, 0, poster.getWidth(), poster.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(poster.getWidth(), poster.getHeight(), pixels)))).getText();
        assertEquals("http://" + host + "/shop/880001/item/1001", link);
        // Outside WeChat the poster goes to the WeChat share, which isn't installed here.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}

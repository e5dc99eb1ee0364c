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
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The hot-style (爆款推荐) key: the poster needs an account; without one the login is offered. A shop
 * owner (one the server stand-in lists) gets the poster, its products' QR codes drawn by ZXing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The owner logs in with the sent SMS code; the session and login info are stored as
        // LoginInputActivity stores them.
        assertEquals(880001, RecommendKeysTest.logIn(app, "13900139000").shopId);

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
        assertEquals("http://" + StubServer.host() + "/shop/880001/item/1001", link);
        // Outside WeChat the poster goes to the WeChat share, which isn't installed here.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}

package com.valsaro.inputmethod.input.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.beidian.BeidianDownloadActivity;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.view.AccountActivityTest;
import com.valsaro.inputmethod.setting.view.dialog.TitledChoiceDialog;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop-poster (开店海报) key: the poster is asked of the server through the keyboard's assist
 * client (request 6); a member who owns no shop is offered to become one, which, without the partner
 * app, opens the partner app's download page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPosterKeyTest {

    @After
    public void tearDown() {
        StubServer.stop();
        AssistSettings.setLoginSession(null);
        AssistSettings.setLoginInfo(null);
    }

    @Test
    public void memberWithoutAShopIsOfferedThePartnerAppsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountActivityTest.logIn(app);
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
    }
}

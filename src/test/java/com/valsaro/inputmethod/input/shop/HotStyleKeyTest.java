package com.valsaro.inputmethod.input.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.valsaro.inputmethod.ImeHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hot-style (爆款推荐) key: the poster needs an account; without one the login is offered. */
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
}

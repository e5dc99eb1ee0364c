package com.valsaro.inputmethod.setting.view.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.callback.ResultListener;
import com.valsaro.inputmethod.service.assist.http.request.model.wallet.convert.ConvertInfoResponseInfo;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.account.AccountFlowTest;
import com.valsaro.inputmethod.setting.view.wallet.ConvertCoinActivity;
import com.valsaro.inputmethod.setting.view.wallet.ConvertRecordActivity;
import com.valsaro.inputmethod.setting.view.wallet.MyWalletActivity;
import com.valsaro.inputmethod.webview.WebViewInputActivity;
import com.valsaro.inputx.R;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Binding an inviter's code, the face-to-face QR from the invite page, and the wallet's withdrawal page and history. */
@RunWith(RobolectricTestRunner.class)
public class InvitationWalletTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        settle(200);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
    }

    /** The member's own invite code, as the More tab's profile refresh stores it. */
    private String ownInviteCode() throws InterruptedException {
        Robolectric.buildActivity(SettingsMainActivity.class, new Intent().putExtra("launch_view_type", 1920)).setup();
        settleNet();
        String info = app.getSharedPreferences("assist_settings", Context.MODE_PRIVATE).getString("key_login_info", "");
        Matcher m = Pattern.compile("\"inviteCode\":\"(\\d{6})\"").matcher(info);
        assertTrue(info, m.find());
        return m.group(1);
    }

    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void bindingAnotherMembersCodeShowsTheInviterThenInvitesFaceToFace() throws Exception {
        AccountFlowTest.loginWithPhone("13700137001");
        String code = ownInviteCode();
        AccountFlowTest.loginWithPhone("13700137002");

        BindInviterActivity page = Robolectric.buildActivity(BindInviterActivity.class).setup().get();
        settleNet();
        // No inviter yet: the code form.
        EditText input = page.findViewById(R.id.etCode);
        TextView confirm = page.findViewById(R.id.tvConfirm);
        input.setText(code.substring(0, 5));
        assertTrue(!confirm.isEnabled());
        input.setText(code);
        assertTrue(confirm.isEnabled());
        settle(1000);
        confirm.performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.tvPositive).performClick();
        settleNet();
        // The inviter's name is shown.
        TextView name = page.findViewById(R.id.tvName);
        assertNotNull(name);
        assertEquals("用户7001", name.getText().toString());

        // Its "invite friends" opens the invite web page; the page's inviteFriend action offers the face-to-face QR.
        page.findViewById(R.id.tvInviteFriend).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewInputActivity.class.getName(), web.getComponent().getClassName());
        AppProcess.start(app, "com.valsaro.inputx.hybrid");
        WebViewInputActivity invite = Robolectric.buildActivity(WebViewInputActivity.class, web).setup().get();
        settleNet();
        WebView view = find(invite.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        HybridBridge bridge = (HybridBridge) shadowOf(view).getJavascriptInterface("WebViewJavascriptBridge");
        bridge.sendMessage("{\"id\":1,\"target\":\"inviteFriend\",\"data\":{}}");
        settle(200);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_share);
        assertEquals(3, grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid).performClick();
        settleNet();
        // The server's invite link carries the member's own code; the QR page draws it.
        Intent qrIntent = shadowOf(invite).getNextStartedActivity();
        assertEquals(FaceToFaceShareActivity.class.getName(), qrIntent.getComponent().getClassName());
        String link = qrIntent.getStringExtra("key_qr_link");
        assertTrue(link, link.contains("/files/invite.html?code="));
        FaceToFaceShareActivity qr = Robolectric.buildActivity(FaceToFaceShareActivity.class, qrIntent).setup().get();
        for (int i = 0; i < 10 && !(qr.findViewById(R.id.vQR).getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            settle(100);
        }
        Bitmap bitmap = ((BitmapDrawable) qr.findViewById(R.id.vQR).getBackground()).getBitmap();
        assertTrue(bitmap.getWidth() > 100);

        // 朋友圈: the card is drawn off the main thread and shared; the WeChat stand-in's answer is a toast.
        bridge.sendMessage("{\"id\":2,\"target\":\"inviteFriend\",\"data\":{}}");
        settle(200);
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_share);
        grid.getAdapter().getView(1, null, grid).performClick();
        settleNet();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletOpensTheWithdrawalPageAndItsHistory() throws Exception {
        AccountFlowTest.loginWithPhone("13700137003");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        settleNet();
        settle(1000);
        wallet.findViewById(R.id.tvGetCash).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ConvertCoinActivity.class.getName(), next.getComponent().getClassName());
        ConvertCoinActivity convert = Robolectric.buildActivity(ConvertCoinActivity.class, next).setup().get();
        settleNet();
        RecyclerView choices = convert.findViewById(R.id.rvChoice);
        assertNotNull(choices.getAdapter());
        assertTrue(choices.getAdapter().getItemCount() > 0);
        // The member's balance and the linked account from the server; a choice above the balance is refused.
        assertEquals("0金币", ((TextView) convert.findViewById(R.id.tvNowTotalCoin)).getText().toString());
        assertEquals("用户7003", ((TextView) convert.findViewById(R.id.tvBdName)).getText().toString());
        convert.findViewById(R.id.tvConvert).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("137****7003", ((TextView) dialog.findViewById(R.id.tvAccountTel)).getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast());

        settle(1000);
        wallet.findViewById(R.id.tvGetCashRecord).performClick();
        next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ConvertRecordActivity.class.getName(), next.getComponent().getClassName());
        ConvertRecordActivity history = Robolectric.buildActivity(ConvertRecordActivity.class, next).setup().get();
        settleNet();
        RecyclerView records = history.findViewById(R.id.rvRecord);
        assertNotNull("the stand-in's (empty) history is listed", records.getAdapter());
        assertEquals(0, records.getAdapter().getItemCount());
    }

    @Test
    public void aReloadWithNoChoicesLeavesNothingToConvert() throws Exception {
        AccountFlowTest.loginWithPhone("13700137004");
        ConvertCoinActivity convert = Robolectric.buildActivity(ConvertCoinActivity.class).setup().get();
        settleNet();
        TextView button = convert.findViewById(R.id.tvConvert);
        assertTrue(button.isEnabled());
        // A later load answers with no choices.
        ConvertInfoResponseInfo empty = new Gson().fromJson("{\"success\":true,\"data\":{\"balance\":0,"
                + "\"bbAmt\":\"0\",\"balanceBO\":{\"balance\":\"0\"},\"moneyConfigs\":[]}}", ConvertInfoResponseInfo.class);
        Field callback = ConvertCoinActivity.class.getDeclaredField("convertCallback");
        callback.setAccessible(true);
        ((ResultListener) callback.get(convert)).onResult(0, empty, 16, 0);
        assertFalse("nothing is left to convert", button.isEnabled());
    }
}

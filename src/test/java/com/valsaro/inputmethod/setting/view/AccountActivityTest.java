package com.valsaro.inputmethod.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.TextView;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputx.R;
import com.valsaro.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account page (the More tab's account row): the assist service's requests for the account
 * info and the logout, sent through AssistClient's request sender and answered by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    private static final String TEL = "13700137000";

    @After
    public void tearDown() {
        StubServer.stop();
        AssistSettings.setLoginSession(null);
        AssistSettings.setLoginInfo(null);
    }

    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void showsTheAccountsPhoneAndLogsOut() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
        // A phone login, stored as LoginInputActivity stores it.
        Map<Integer, String> results = new HashMap<>();
        OperationHandler handler = new OperationHandler(app, (json, op, id, s2, s3) -> results.put(op, json));
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            handler.requestDeviceCheck(TEL);
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(stdout);
        }
        Matcher code = Pattern.compile(TEL + ": (\\d{4})").matcher(log.toString());
        assertTrue(code.find());
        handler.requestLogin(TEL, code.group(1), 1, null);
        ShadowLooper.idleMainLooper();
        LoginResponseInfo login = GsonUtil.fromJson2(results.get(1), LoginResponseInfo.class);
        AssistSettings.setLoginSession(login.data.getSession());
        AssistSettings.setLoginInfo(GsonUtil.getGson().toJson(login.data));
        AppProcess.start(app, "com.valsaro.inputx.settings");

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        settleNet();
        assertEquals(TEL, ((TextView) account.findViewById(R.id.tv_phone_num)).getText().toString());

        account.findViewById(R.id.bt_login).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settleNet();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", AssistSettings.getLoginSession());
        assertTrue(account.isFinishing());
    }
}

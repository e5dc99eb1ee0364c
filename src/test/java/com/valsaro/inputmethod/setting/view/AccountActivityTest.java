package com.valsaro.inputmethod.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponseInfo;
import com.valsaro.inputmethod.service.assist.operation.OperationHandler;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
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
 * A member's account in the settings: the account page (the More tab's account row) and the More
 * tab's profile. Their requests (account info, logout, personal info) go through AssistClient's
 * request sender to the assist service and are answered by the stand-in.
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

    /** A phone login (not a shop owner), stored as LoginInputActivity stores it. */
    public static LoginResponse logIn(Application app) throws Exception {
        ShadowChoreographer.setPaused(true);
        ServerStandIn.start(app);
        AppProcess.runAssistService(app);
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
        LoginResponse login = GsonUtil.fromJson2(results.get(1), LoginResponseInfo.class).data;
        AssistSettings.setLoginSession(login.getSession());
        AssistSettings.setLoginInfo(GsonUtil.getGson().toJson(login));
        return login;
    }

    @Test
    public void showsTheAccountsPhoneAndLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        logIn(app);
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

    /**
     * Opening the More tab (TabView.showSubView -> MoreTab.collapse) asks the server for the
     * member's profile (request 13); the answer is stored and its name shown.
     */
    @Test
    public void moreTabRefreshesTheProfileFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone login's answer holds no profile (uid, shop and session only).
        assertNull(logIn(app).getUserMember());
        AppProcess.start(app, app.getPackageName());
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        AppProcess.start(app, "com.valsaro.inputx.settings");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settleNet();
        TabView tabs = find(main.getWindow().getDecorView());
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(2).performClick();
        settleNet();
        TextView nickname = main.findViewById(R.id.tv_setting_nickname);
        assertEquals("用户" + TEL.substring(7), nickname.getText().toString());
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals("用户" + TEL.substring(7), GsonUtil.fromJson2(AssistSettings.getString("key_login_info"), LoginResponse.class)
                .getUserMember().getUserInfo().getUserName());
    }

    private static TabView find(View root) {
        if (root instanceof TabView) {
            return (TabView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TabView found = find(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

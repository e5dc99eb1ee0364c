package com.valsaro.inputmethod.setting.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.view.AccountActivity;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The login home's partner quick login, WeChat binding from the More tab, and logout from the account page. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private static final String TEL = "13900139000";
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

    /** Phone login through the login form, with the code the stand-in sent. */
    public static void loginWithPhone(String tel) throws Exception {
        fillAndSend(Robolectric.buildActivity(LoginInputActivity.class,
                new Intent().putExtra("key_source", 2)).setup().get(), tel);
    }

    private static void fillAndSend(LoginInputActivity form, String tel) throws Exception {
        settleNet();
        ((EditText) form.findViewById(R.id.et_login_phone)).setText(tel);
        String code = ServerStandIn.smsCode(tel, () -> {
            form.findViewById(R.id.bt_get_verify_code).performClick();
            settleNet();
        });
        ((EditText) form.findViewById(R.id.et_login_verify_code)).setText(code);
        form.findViewById(R.id.bt_login).performClick();
        settleNet();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnerQuickLoginNeedsThePartnerAppAndSendsItsToken() throws Exception {
        ActivityController<LoginHomeActivity> controller = Robolectric.buildActivity(LoginHomeActivity.class,
                new Intent().putExtra("key_source", 2)).setup();
        LoginHomeActivity home = controller.get();
        settleNet();
        home.findViewById(R.id.cb_login_agree_policy).performClick();
        home.findViewById(R.id.bt_login).performClick();
        assertEquals("橙果APP未下载或版本过低，试试橙果账号登录吧", ShadowToast.getTextOfLatestToast());

        // The partner app installed: its auth login screen opens with the app's return address.
        ComponentName partner = new ComponentName("com.valsaro.beidian", "com.valsaro.beidian.AuthLogin");
        IntentFilter filter = new IntentFilter("com.valsaro.beidian.AUTHLOGIN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, filter);
        home.findViewById(R.id.bt_login).performClick();
        Intent auth = shadowOf(home).getNextStartedActivity();
        assertEquals("com.valsaro.beidian.AUTHLOGIN", auth.getAction());
        assertEquals("com.valsaro.inputx.login", auth.getStringExtra("source_target"));
        assertEquals(app.getPackageName(), auth.getStringExtra("source_package"));
        assertNotNull(auth.getStringExtra("oauth_client_info"));

        // The partner hands back its token; the app logs in with it through the assist service. The
        // stand-in knows no account for this token and gives no session, which the page reports.
        String before = AssistSettings.getLoginSession();
        Intent back = new Intent(auth.getStringExtra("source_target")).setPackage(auth.getStringExtra("source_package"));
        assertEquals(LoginHomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        controller.newIntent(back.putExtra("token", "partner-token-1"));
        settleNet();
        assertEquals("登录失败,没有获取到session", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AssistSettings.getLoginSession());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void bindPhoneScreenLogsInWithTheCodeAndAnswersItsCaller() throws Exception {
        // A WeChat login without a bound phone opens this screen with the WeChat open id.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent().putExtra("key_open_id", "oWeChatOpenId").putExtra("key_source", 2)).setup().get();
        String anonymous = AssistSettings.getLoginSession();
        fillAndSend(bind, TEL);
        assertTrue(!AssistSettings.getLoginSession().isEmpty());
        assertTrue(!AssistSettings.getLoginSession().equals(anonymous));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(shadowOf(bind).getResultIntent().hasExtra("key_bind"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void weChatBindFromTheMoreTabThenLogoutFromTheAccountPage() throws Exception {
        loginWithPhone(TEL);
        String session = AssistSettings.getLoginSession();
        // The phone login's answer holds no profile (uid, shop and session only).
        assertNull(GsonUtil.fromJson(AssistSettings.getString("key_login_info"), LoginResponse.class).getUserMember());
        // Opening the More tab (TabView.showSubView -> MoreTab.collapse) asks the server for the member's
        // profile (request 13); the answer is stored and its name shown. The next visit reads it.
        ActivityController<SettingsMainActivity> first = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1920)).setup();
        settleNet();
        TextView nickname = first.get().findViewById(R.id.tv_setting_nickname);
        assertEquals("用户" + TEL.substring(7), nickname.getText().toString());
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals("用户" + TEL.substring(7), GsonUtil.fromJson(AssistSettings.getString("key_login_info"), LoginResponse.class)
                .getUserMember().getUserInfo().getUserName());
        first.pause().stop().destroy();
        ActivityController<SettingsMainActivity> mainController = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1920)).setup();
        SettingsMainActivity main = mainController.get();
        settleNet();
        settle(1000);
        View loginStatus = main.findViewById(R.id.login_status);
        assertEquals(View.GONE, loginStatus.getVisibility());

        // WeChat's answer to the auth request comes back through WXEntryActivity (onResp) to the settings main
        // screen (singleTask): it binds WeChat to the member.
        mainController.newIntent(new Intent(app, SettingsMainActivity.class).putExtra("key_state", "wechat_auth")
                .putExtra("key_errcode", 0).putExtra("key_code", "wx-auth-code"));
        settleNet();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // The account page: the phone number from the server, then logout.
        ActivityController<AccountActivity> accountController = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = accountController.get();
        settleNet();
        assertEquals(TEL, ((TextView) account.findViewById(R.id.tv_phone_num)).getText().toString());
        // 注销 opens the stand-in's page in the web page (which adds the session); its page is the member's.
        settle(1000);
        account.findViewById(R.id.cl_log_off).performClick();
        WebViewInputActivity web = Robolectric.buildActivity(WebViewInputActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        settleNet();
        String url = shadowOf(web.<HBWebView>findViewById(R.id.wb).getRefreshableView()).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(url, new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("注销账号 139****9000"));
        }
        View logout = account.findViewById(R.id.bt_login);
        assertEquals(View.VISIBLE, logout.getVisibility());
        settle(1000);
        logout.performClick();
        settle(200);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleNet();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AssistSettings.getLoginSession() == null || AssistSettings.getLoginSession().isEmpty());
        assertTrue(!session.equals(AssistSettings.getLoginSession()));
        assertTrue(account.isFinishing());

        // Back on the More tab: logged out.
        mainController.pause().resume();
        settleNet();
        assertEquals(View.VISIBLE, loginStatus.getVisibility());
    }
}

package com.valsaro.inputmethod.setting.view.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.service.assist.external.impl.AssistService;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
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

import java.util.concurrent.TimeUnit;

/** Login from the settings: the login home page, the phone form, the SMS code and the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputActivityTest {
    private static final String TEL = "13800138000";
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The app pointed at the server stand-in by its settings (remote config host, plain HTTP).
        ServerStandIn.start(app);
        AppProcess.startSettingsAfterAssist(app);
        settle(200);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Lets the main looper run while the assist service's requests go to the stand-in on their threads. */
    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void settleNet() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
    }

    private LoginInputActivity openForm() throws InterruptedException {
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class,
                new Intent().putExtra("key_source", 2)).setup().get();
        settle(200);
        home.findViewById(R.id.tv_login_with_phone).performClick();
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.cb_login_agree_policy).performClick();
        home.findViewById(R.id.tv_login_with_phone).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginInputActivity.class.getName(), next.getComponent().getClassName());
        LoginInputActivity form = Robolectric.buildActivity(LoginInputActivity.class, next).setup().get();
        // Its service connections arrive.
        settleNet();
        return form;
    }

    @Test
    public void phoneLoginWithTheSentCodeStoresTheSession() throws Exception {
        LoginInputActivity form = openForm();
        EditText phone = form.findViewById(R.id.et_login_phone);
        EditText code = form.findViewById(R.id.et_login_verify_code);
        Button getCode = form.findViewById(R.id.bt_get_verify_code);
        Button login = form.findViewById(R.id.bt_login);
        assertFalse(getCode.isEnabled());
        phone.setText(TEL);
        assertTrue(getCode.isEnabled());

        String sent = ServerStandIn.smsCode(TEL, () -> {
            getCode.performClick();
            settleNet();
        });
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Disabled while the resend countdown runs.
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("s后重发"));

        String anonymous = AssistSettings.getLoginSession();
        code.setText(sent);
        assertTrue(login.isEnabled());
        login.performClick();
        settleNet();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The assist service holds the session the stand-in gave for this member.
        assertFalse(AssistSettings.getLoginSession().isEmpty());
        assertNotEquals(anonymous, AssistSettings.getLoginSession());
        assertTrue(form.isFinishing());
    }

    @Test
    public void formRefusesBadPhoneShortCodeAndUntickedTerms() throws Exception {
        LoginInputActivity form = openForm();
        EditText phone = form.findViewById(R.id.et_login_phone);
        EditText code = form.findViewById(R.id.et_login_verify_code);
        Button getCode = form.findViewById(R.id.bt_get_verify_code);
        Button login = form.findViewById(R.id.bt_login);
        String invalid = form.getString(R.string.invalid_hone);

        // 11 digits enable the button, but the second digit must be 3-9.
        phone.setText("12800138000");
        getCode.performClick();
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
        assertTrue("no code was asked for", getCode.isEnabled());
        phone.setText("1380013800");
        assertFalse(getCode.isEnabled());

        phone.setText(TEL);
        code.setText("123");
        assertFalse(login.isEnabled());
        login.performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        code.setText("12345");
        assertFalse(login.isEnabled());

        code.setText("1234");
        form.findViewById(R.id.cb_login_agree_policy).performClick();
        login.performClick();
        assertEquals("请先勾选协议哦", ShadowToast.getTextOfLatestToast());
        settleNet();
        assertFalse(form.isFinishing());
    }

    @Test
    public void loginWhileTheAssistServiceIsNotConnectedLeavesNoLoadingDialog() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AssistService.class));
        LoginInputActivity form = Robolectric.buildActivity(LoginInputActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_login_phone)).setText(TEL);
        ((EditText) form.findViewById(R.id.et_login_verify_code)).setText("1234");
        form.findViewById(R.id.bt_login).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

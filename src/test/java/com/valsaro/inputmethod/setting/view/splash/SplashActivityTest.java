package com.valsaro.inputmethod.setting.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.ServerStandIn;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.base.SettingsManager;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputx.R;
import com.valsaro.privacy.PrivacyDialogManager;
import com.valsaro.privacy.PrivacyPolicyCache;
import com.valsaro.privacy.activity.PrivacyWebViewActivity;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The splash: the privacy consent on the first launch, then on to settings (logged in) or login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The stand-in serves the policy at its fixed address (privacy-api.example) through the device's proxy.
        String host = ServerStandIn.start(app);
        System.setProperty("http.proxyPort", host.substring(host.indexOf(':') + 1));
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        // The activity runs in the settings process (android:process); that process starts as the system starts it.
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle(200);
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        StubServer.stop();
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstLaunchAsksConsentAndDisagreeKeepsAsking() throws Exception {
        // Host names the JVM is asked to look up (a lookup asks the security manager first, with no port).
        List<String> lookups = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            public void checkConnect(String host, int port) {
                if (port == -1) {
                    lookups.add(host);
                }
            }

            public void checkPermission(Permission perm) {
            }
        });
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            settle(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("the policy is fetched with no name looked up", List.of(), lookups);

        // The stand-in's text links its policy pages: 《隐私政策》 opens the policy viewer on its policy.
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("《隐私政策》".equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                link.onClick(content);
            }
        }
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        PrivacyWebViewActivity page = Robolectric.buildActivity(PrivacyWebViewActivity.class, viewer).setup().get();
        settle(1000);
        String loaded = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://privacy-api.example/privacy/content.html?type=1&"));

        dialog.findViewById(R.id.tv_disagree).performClick();
        settle(200);
        assertEquals("需要同意隐私政策才能使用", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.tv_agree).performClick();
        settle(200);
        assertFalse(dialog.isShowing());
        assertFalse(PrivacyDialogManager.isFirstInstall(app));
        assertNull("the intro stays until its start button", shadowOf(activity).getNextStartedActivity());

        // Agreeing moves the intro on to its last page, whose start button leads on; not logged in, to login.
        settle(2500);
        ViewPager pager = activity.findViewById(R.id.vpIntroduce);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.bt_start_splash);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        settle(200);
        assertTrue(activity.isFinishing());
        assertEquals(LoginHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchOfALoggedInUserGoesToSettingsMain() {
        // Consent given and the intro seen on an earlier launch.
        PreferenceUtils.saveBoolean(app, "PRIVACY_DIALOG", "HBSDK_KEY_FIRST_INSTALL", false);
        SettingsManager.introduceVersion = 100;
        // A member's session, as the assist service keeps it after a login.
        AssistSettings.getInstance(app);
        AssistSettings.setLoginSession("session-1");
        AssistSettings.setLoginInfo("{\"session\":\"session-1\",\"loginWay\":1}");

        Intent launch = new Intent().putExtra("launch_view_type", 5);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        settle(200);
        assertNull("the splash shows for a second", shadowOf(activity).getNextStartedActivity());
        settle(1000);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("launch_view_type", 0));
    }

    @Test
    public void aFailedPolicyDownloadKeepsTheCachedPolicy() throws Exception {
        String path = PrivacyPolicyCache.getPrivacyPolicyPath(app);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("<p>policy</p>".getBytes());
        }
        // The download runs at once, and the stand-in answers 404 for a page it has not got.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PrivacyPolicyCache.downloadPrivacyPolicy(app, "http://privacy-api.example/privacy/missing.html");
        assertEquals("<p>policy</p>", PrivacyPolicyCache.readFile(path));
    }
}

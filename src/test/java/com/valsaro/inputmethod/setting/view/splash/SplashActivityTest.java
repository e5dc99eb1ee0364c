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
import android.view.View;

import com.valsaro.common.util.preference.PreferenceUtils;
import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.assist.settings.AssistSettings;
import com.valsaro.inputmethod.setting.base.SettingsManager;
import com.valsaro.inputmethod.setting.view.SettingsMainActivity;
import com.valsaro.inputmethod.setting.view.account.LoginHomeActivity;
import com.valsaro.inputx.R;
import com.valsaro.privacy.PrivacyDialogManager;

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

/** The splash: the privacy consent on the first launch, then on to settings (logged in) or login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runMainService(app);
        // The activity runs in the settings process (android:process); that process starts as the system starts it.
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle(200);
    }

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void firstLaunchAsksConsentAndDisagreeKeepsAsking() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_disagree).performClick();
        settle(200);
        assertEquals("The keyboard can be used only after you agree to the privacy policy", ShadowToast.getTextOfLatestToast());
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
}

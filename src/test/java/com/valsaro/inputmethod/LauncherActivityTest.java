package com.valsaro.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valsaro.inputmethod.setting.view.WizardActivity;
import com.valsaro.inputmethod.setting.view.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher routes by the input method's state in the system settings. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private Intent launch(Intent intent) {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue("the launcher never stays", activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void enabledButNotCurrentImeGoesToTheWizard() throws Exception {
        ImeSystemState.enable(app);
        Intent next = launch(null);
        assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void currentImeGoesToTheSplashWithTheLaunchExtras() throws Exception {
        assertEquals("com.valsaro.inputx/com.valsaro.inputmethod.MineBexIME", ImeSystemState.makeCurrent(app).getId());
        Intent next = launch(new Intent(app, LauncherActivity.class).putExtra("launch_view_type", 5));
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("launch_view_type", 0));
    }
}

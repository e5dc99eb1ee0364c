package com.valsaro.inputmethod.setting.view.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The layout page (type 3840, which the keyboard's layout key opens): the layout types of the shipped
 * layout info listed through the main service's current style.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutPreferenceTest {

    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * The shipped layout/info.ini has one layout type (ID 0, the standard keys), so the page lists
     * that one, marked in use; tapping the style in use asks the service for nothing.
     */
    @Test
    public void listsTheShippedStyleInUseAndTappingItSwitchesNothing() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        AppProcess.runMainService(app);
        AppProcess.start(app, "com.valsaro.inputx.settings");
        ServiceClient service = (ServiceClient) AppServiceRegistry.acquireService(app, 16);
        settle();
        assertEquals(0, service.getInt(4118));

        Intent intent = SettingIntents.createIntent(app, null, 3840);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> container = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        PreferenceActivity page = (PreferenceActivity) Robolectric.buildActivity(container, intent).setup().get();
        PreferenceScreen screen = (PreferenceScreen) page.findPreference(app.getString(R.string.setting_layout_key));
        // The list fills once both services have connected to the page.
        for (int i = 0; i < 30 && screen.getPreferenceCount() == 0; i++) {
            settle();
        }
        assertEquals(1, screen.getPreferenceCount());
        Preference style = page.findPreference("0");
        assertEquals("0" + app.getString(R.string.layout_enabled_text), style.getTitle().toString());

        assertFalse(style.getOnPreferenceClickListener().onPreferenceClick(style));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, service.getInt(4118));
    }
}

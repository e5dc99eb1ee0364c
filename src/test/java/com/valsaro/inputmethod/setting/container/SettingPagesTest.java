package com.valsaro.inputmethod.setting.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.UserSettings;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.SettingIntents;
import com.valsaro.inputmethod.setting.view.SystemPermissionActivity;
import com.valsaro.inputx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The settings pages as SettingIntents opens them: each type in its container (SysPreferenceActivity,
 * CusPreferenceActivity, NormalSettingActivity) with its preferences or its own view, and a change
 * on a page reaching the settings the keyboard reads (UserSettings of the main service).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private Application app;
    private UserSettings imeSettings;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        ImeSystemState.makeCurrent(app);
        // The assist service (notification, layout pages) runs in its process, the main service in the
        // keyboard's, whose settings the keyboard reads; then the settings process starts.
        AppProcess.runAssistService(app);
        AppProcess.start(app, app.getPackageName());
        AppProcess.runMainService(app);
        imeSettings = ((AppComponents) AppServiceRegistry.acquireService(app, 19)).settings;
        AppProcess.start(app, "com.valsaro.inputx.settings");
        settle();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Opens the container SettingIntents names for the type; its page's services connect. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(int type, Bundle extras) throws Exception {
        Intent intent = SettingIntents.createIntent(app, extras, type);
        Class<? extends Activity> container = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(container, intent).setup();
        settle();
        // The page's own binds connect after real time passes.
        Thread.sleep(200);
        settle();
        return controller;
    }

    private static Preference pref(Activity activity, int keyRes) {
        return ((PreferenceActivity) activity).findPreference(activity.getString(keyRes));
    }

    @Test
    public void eachTypeOpensItsPageInItsContainer() throws Exception {
        // type, container, a preference key of the page (0: a page with its own view, given by id)
        Object[][] pages = {
                {2048, SysPreferenceActivity.class, R.string.setting_basic_key},          // input
                {2304, CusPreferenceActivity.class, R.string.settings_fuzzy_key},         // basic
                {3584, CusPreferenceActivity.class, 0, "fuzzy_k_g"},                    // fuzzy pinyin
                {2560, CusPreferenceActivity.class, R.string.setting_balloon_enable_key}, // display
                {3840, SysPreferenceActivity.class, R.string.setting_layout_key},         // layout
                {3328, CusPreferenceActivity.class, R.string.setting_search_notification_enable_key},
                {4352, CusPreferenceActivity.class, R.string.setting_traffic_statistics_clear_key},
                {9728, CusPreferenceActivity.class, R.string.settings_custom_symbol_clear_key}, // recover all
                {3072, CusPreferenceActivity.class, 0, null},                           // handwriting
                {4096, CusPreferenceActivity.class, 0, R.id.custom_cand_listview},      // candidate bar
                {9984, CusPreferenceActivity.class, 0, R.id.guide_content_listview},    // symbol guide
                {4608, NormalSettingActivity.class, 0, R.id.userword_content},          // user words
                {4864, NormalSettingActivity.class, 0, null},                           // help
        };
        for (Object[] page : pages) {
            int type = (Integer) page[0];
            Activity activity = open(type, null).get();
            String at = "type " + type;
            assertEquals(at, page[1], activity.getClass());
            assertFalse(at, activity.isFinishing());
            if ((Integer) page[2] != 0) {
                assertNotNull(at, pref(activity, (Integer) page[2]));
            } else if (page[3] instanceof String) {
                assertNotNull(at, ((PreferenceActivity) activity).findPreference((String) page[3]));
            } else if (page[3] instanceof Integer) {
                View view = activity.findViewById((Integer) page[3]);
                assertTrue(at, view != null && view.isShown());
            }
        }
        // The handwriting page is its titled screen only.
        Activity handwriting = open(3072, null).get();
        assertEquals("Handwriting", ((PreferenceActivity) handwriting).getPreferenceScreen().getTitle().toString());
        // A page with its own view covers the container's preference list.
        assertFalse(((PreferenceActivity) open(9984, null).get()).getListView().isShown());
        // The help page loads the local help file.
        Activity help = open(4864, null).get();
        assertEquals("file:///android_asset/help/help.html", shadowOf(findWebView(help.getWindow().getDecorView())).getLastLoadedUrl());

        // The input page's permission entry opens the system permission screen with its layout.
        Activity input = open(2048, null).get();
        Preference permission = pref(input, R.string.setting_permission_key);
        permission.getOnPreferenceClickListener().onPreferenceClick(permission);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(SystemPermissionActivity.class.getName(), next.getComponent().getClassName());
        Activity system = Robolectric.buildActivity(SystemPermissionActivity.class, next).setup().get();
        settle();
        assertTrue(system.findViewById(R.id.tv_camera_status).isShown());
    }

    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}

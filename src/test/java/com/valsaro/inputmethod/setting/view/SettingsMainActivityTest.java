package com.valsaro.inputmethod.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.setting.base.tab.impl.TabView;
import com.valsaro.inputmethod.setting.container.SysPreferenceActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings main screen: its three tabs (skins, expression packs, more) and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {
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

    private SettingsMainActivity open(Intent intent) {
        SettingsMainActivity activity = Robolectric.buildActivity(SettingsMainActivity.class, intent).setup().get();
        settle(500);
        return activity;
    }

    /** The index of the one page of the tab view that shows, and the titles of its tab bar. */
    private static int shownPage(TabView tabs) {
        ViewGroup pages = (ViewGroup) tabs.getChildAt(0);
        int shown = -1;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("one page shows", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private static ViewGroup tabBar(TabView tabs) {
        return (ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1);
    }

    @Test
    public void showsThreeTabsAndSwitches() {
        SettingsMainActivity activity = open(null);
        TabView tabs = find(activity.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        ViewGroup bar = tabBar(tabs);
        assertEquals(3, bar.getChildCount());
        String[] titles = {activity.getString(R.string.skin_theme_desc), activity.getString(R.string.tab_expression),
                activity.getString(R.string.tab_more)};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], find(bar.getChildAt(i), TextView.class, new ArrayList<>()).get(0).getText().toString());
        }
        assertEquals("skins first", 0, shownPage(tabs));

        bar.getChildAt(1).performClick();
        assertEquals(1, shownPage(tabs));
        bar.getChildAt(2).performClick();
        assertEquals(2, shownPage(tabs));
        // The chosen tab is kept for the next resume.
        assertEquals(1920, activity.getIntent().getIntExtra("launch_view_type", 0));
        bar.getChildAt(0).performClick();
        assertEquals(0, shownPage(tabs));
    }

    @Test
    public void opensOnTheTabTheLaunchNames() {
        SettingsMainActivity activity = open(new Intent().putExtra("launch_view_type", 1856));
        TabView tabs = find(activity.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        assertEquals("expression packs", 1, shownPage(tabs));
    }

    /** The services connect after the screen is created and before it resumes: it opens on the tab the launch names. */
    @Test
    public void servicesConnectedBeforeResumeOpenOnTheTabTheLaunchNames() throws Exception {
        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent().putExtra("launch_view_type", 1856)).create();
        Thread.sleep(200);
        settle(500);
        SettingsMainActivity activity = controller.start().postCreate(null).resume().visible().get();
        settle(500);
        TabView tabs = find(activity.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        assertEquals("expression packs", 1, shownPage(tabs));
    }

    @Test
    public void moreTabOpensTheImeSettingsInTheirContainer() {
        SettingsMainActivity activity = open(null);
        TabView tabs = find(activity.getWindow().getDecorView(), TabView.class, new ArrayList<>()).get(0);
        tabBar(tabs).getChildAt(2).performClick();
        String title = activity.getString(R.string.ime_setting_title);
        View row = null;
        for (TextView t : find(tabs, TextView.class, new ArrayList<>())) {
            if (title.equals(t.getText().toString())) {
                row = (View) t.getParent();
            }
        }
        // The rows ignore a tap within a second of the last one (from the clock's start here).
        settle(1000);
        row.performClick();
        settle(200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SysPreferenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2048, next.getIntExtra("launch_view_type", 0));

        // The container opens the page the type names, the input settings, and switches to its sub-pages in place.
        SysPreferenceActivity page = Robolectric.buildActivity(SysPreferenceActivity.class, next).setup().get();
        settle(200);
        Preference basic = page.findPreference(page.getString(R.string.setting_basic_key));
        basic.getOnPreferenceClickListener().onPreferenceClick(basic);
        settle(200);
        assertNull(page.findPreference(page.getString(R.string.setting_basic_key)));
        assertTrue(page.getPreferenceScreen().getPreferenceCount() > 0);
        assertFalse(page.isFinishing());
    }
}

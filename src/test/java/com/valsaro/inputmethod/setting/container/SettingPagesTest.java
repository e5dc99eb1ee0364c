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
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.provider.Settings;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.assist.external.impl.AssistService;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The settings pages as SettingIntents opens them: each type in its container (SysPreferenceActivity,
 * CusPreferenceActivity, NormalSettingActivity) with its preferences or its own view, and a change
 * on a page reaching the settings the keyboard reads (UserSettings of the main service).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private Application app;
    private AppComponents ime;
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
        ime = (AppComponents) AppServiceRegistry.acquireService(app, 19);
        imeSettings = ime.settings;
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
        TextView camera = system.findViewById(R.id.tv_camera_status);
        assertTrue(camera.isShown());
        assertEquals("去设置", camera.getText().toString());
        // "Go to settings" opens the app's system details page.
        camera.performClick();
        Intent details = shadowOf(system).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        settle();
    }

    /** The candidate bar as the keyboard loads it from the main service's repository. */
    private CandidateSet keyboardCandidateBar() throws Exception {
        CandidateSet[] loaded = new CandidateSet[1];
        ime.getItemRepository().loadList(result -> loaded[0] = result);
        for (int i = 0; i < 10 && loaded[0] == null; i++) {
            Thread.sleep(100);
            settle();
        }
        return loaded[0];
    }

    @Test
    public void aChangeOnEachKindOfPageReachesWhatTheKeyboardReads() throws Exception {
        // A preference page in SysPreferenceActivity: input -> basic, prediction off.
        ActivityController<? extends Activity> input = open(2048, null);
        click(pref(input.get(), R.string.setting_basic_key));
        CheckBoxPreference predict = (CheckBoxPreference) pref(input.get(), R.string.setting_predict_key);
        assertEquals(imeSettings.showSuggestions, predict.isChecked());
        predict.setChecked(!predict.isChecked());
        input.pause();
        assertEquals(predict.isChecked(), imeSettings.showSuggestions);

        // A preference page in CusPreferenceActivity: display, full landscape keyboard.
        ActivityController<? extends Activity> display = open(2560, null);
        CheckBoxPreference full = (CheckBoxPreference) pref(display.get(), R.string.setting_land_keyboard_full);
        assertEquals(imeSettings.landKeyboardFull, full.isChecked());
        full.setChecked(!full.isChecked());
        // Its candidate font size dialog: the bar starts at the stored size (the default, ticked),
        // a size let go of is stored.
        Preference fontSize = pref(display.get(), R.string.setting_candidate_text_size);
        ReflectionHelpers.callInstanceMethod(fontSize, "onClick");
        Dialog dialog = ((DialogPreference) fontSize).getDialog();
        SeekBar size = dialog.findViewById(R.id.candidate_font_size_preview_seekbar);
        assertEquals(2, size.getProgress());
        assertTrue(((CheckBox) dialog.findViewById(R.id.candidate_font_size_preview_checkbox)).isChecked());
        size.setProgress(4);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(120, imeSettings.candidateTextSizeRatio);
        dialog.dismiss();
        display.pause();
        assertEquals(full.isChecked(), imeSettings.landKeyboardFull);

        // A page with its own view: the custom candidate bar, the last chosen item left out.
        ActivityController<? extends Activity> bar = open(4096, null);
        ListView list = bar.get().findViewById(R.id.custom_cand_listview);
        for (int i = 0; i < 10 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            settle();
        }
        CandidateSet.CandidateItem last = (CandidateSet.CandidateItem) list.getAdapter().getItem(3);
        assertTrue(last.select);
        list.performItemClick(list, 3, 3);
        bar.pause();
        settle();
        CandidateSet keyboard = keyboardCandidateBar();
        for (CandidateSet.CandidateItem item : keyboard.items) {
            assertEquals(item.name, item.itemId != last.itemId, item.select);
        }
    }

    @Test
    public void pagesStackAndGoBackSavingTheLeftPage() throws Exception {
        ActivityController<? extends Activity> controller = open(2048, null);
        PreferenceActivity activity = (PreferenceActivity) controller.get();
        click(pref(activity, R.string.setting_basic_key));
        click(pref(activity, R.string.settings_fuzzy_key));
        CheckBoxPreference kg = (CheckBoxPreference) activity.findPreference("fuzzy_k_g");
        kg.setChecked(true);

        // Back leaves fuzzy pinyin (its pairs go to the engine's settings) for basic, then input.
        activity.onBackPressed();
        assertEquals(0xc00000, imeSettings.fuzzyRule);
        assertNull(activity.findPreference("fuzzy_k_g"));
        assertNotNull(pref(activity, R.string.settings_fuzzy_key));
        activity.onBackPressed();
        assertNotNull(pref(activity, R.string.setting_basic_key));
        assertNull(pref(activity, R.string.settings_fuzzy_key));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A page with its own view goes back the same way: the symbol guide's back button closes it.
        Activity guide = open(9984, null).get();
        guide.findViewById(R.id.back_btn).performClick();
        assertTrue(guide.isFinishing());
    }

    /** The notification page shown again while the assist store is away: it keeps the search flag the keyboard set. */
    @Test
    public void notificationPageWithoutTheAssistStoreKeepsTheSearchFlag() throws Exception {
        ActivityController<? extends Activity> page = open(3328, null);
        boolean flag = !((CheckBoxPreference) pref(page.get(), R.string.setting_search_notification_enable_key)).isChecked();
        imeSettings.setSearchNotification(flag);
        ServiceConnection assist = ReflectionHelpers.getField(AppServiceRegistry.acquireService(page.get(), 48), "serviceConnection");
        assist.onServiceDisconnected(new ComponentName(page.get(), AssistService.class));
        AppProcess.reconnectMainService(page.get());
        page.pause();
        assertEquals(flag, imeSettings.searchNotification);
    }

    @Test
    public void trafficStatisticsShowsAndClearsTheCountersTheServiceKeeps() throws Exception {
        ime.preferences.setDownTrafficStatisticsTotal(2500f);
        ime.preferences.setUsedTimeStatisticsTotal(3725L);
        Activity page = open(4352, null).get();
        // The page reads the counters when it shows, before its service connects; its statistics
        // entry reads them again.
        click(pref(page, R.string.setting_traffic_statistics_key));
        assertEquals("2.5KB", pref(page, R.string.setting_traffic_use_down_total_key).getSummary().toString());
        String duration = pref(page, R.string.setting_traffic_use_time_total_key).getSummary().toString();
        assertEquals(String.format(page.getString(R.string.setting_duration_time), 1, 2, 5), duration);

        click(pref(page, R.string.setting_traffic_statistics_clear_key));
        assertEquals(0f, ime.preferences.downTrafficStatisticsTotal, 0f);
        assertEquals(0L, ime.preferences.usedTimeStatisticsTotal);
        assertEquals("0.0KB", pref(page, R.string.setting_traffic_use_down_total_key).getSummary().toString());
    }

    /** In one opening of the candidate size dialog, a size let go of and then the first size again: the first is stored. */
    @Test
    public void candidateSizeDraggedBackToTheOpeningSizeIsStored() throws Exception {
        Preference fontSize = pref(open(2560, null).get(), R.string.setting_candidate_text_size);
        ReflectionHelpers.callInstanceMethod(fontSize, "onClick");
        SeekBar size = ((DialogPreference) fontSize).getDialog().findViewById(R.id.candidate_font_size_preview_seekbar);
        int opening = imeSettings.candidateTextSizeRatio;
        int first = size.getProgress();
        size.setProgress(first == 0 ? 1 : 0);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        size.setProgress(first);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(opening, imeSettings.candidateTextSizeRatio);
    }

    /** Chinese words sent from the user words page: the upload goes through and the success tip shows. */
    @Test
    public void userWordsSentShowTheSuccessTip() throws Exception {
        Activity page = open(4608, null).get();
        ((TextView) page.findViewById(R.id.userword_content)).setText("你好\n世界");
        page.findViewById(R.id.userword_submit).performClick();
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) == null; i++) {
            Thread.sleep(50);
            settle();
        }
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertEquals(page.getString(R.string.setting_speech_upload_dict_succeed_tip), tip.getText().toString());
    }

    @Test
    public void helpPageOpensTheGivenLinkAfterTheLocalPage() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("extra_web_link", "https://help.example/faq");
        Activity help = open(4864, extras).get();
        WebView web = findWebView(help.getWindow().getDecorView());
        assertEquals("file:///android_asset/help/help.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/help/help.html");
        assertEquals("https://help.example/faq", shadowOf(web).getLastLoadedUrl());
        // Only the first finished page leads on.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://help.example/faq");
        assertEquals("https://help.example/faq", shadowOf(web).getLastLoadedUrl());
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

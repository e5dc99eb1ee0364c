package com.valsaro.inputmethod.setting.view.preference.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;

import com.valsaro.inputmethod.AppProcess;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputmethod.setting.container.SysPreferenceActivity;
import com.valsaro.inputx.R;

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

/** The "recover all" entry of the settings app: confirmed, the main service puts the settings back to their defaults. */
@RunWith(RobolectricTestRunner.class)
public class RecoverAllPreferenceTest {

    @Test
    public void confirmedRecoverPutsTheSettingsBackAndTellsTheKeyboard() throws Exception {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        AppProcess.startSettings(app);
        ServiceClient client = (ServiceClient) AppServiceRegistry.acquireService(app, 16);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // What the fuzzy-pinyin and basic settings pages store.
        client.setInt(4104, 0x2000 | 0x1000);
        client.setBoolean(8196, true);
        assertEquals(0x3000, client.getInt(4104));
        assertTrue(client.isRunning(8196));

        Intent intent = new Intent(app, SysPreferenceActivity.class).putExtra("launch_view_type", 9728);
        SysPreferenceActivity page = Robolectric.buildActivity(SysPreferenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Preference clear = page.findPreference(page.getString(R.string.settings_custom_symbol_clear_key));
        assertTrue(clear.getOnPreferenceClickListener().onPreferenceClick(clear));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.sure_recover_all_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(0, client.getInt(4104));
        assertFalse(client.isRunning(8196));
        assertEquals(page.getString(R.string.recover_all_toast), ShadowToast.getTextOfLatestToast());
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "action_recover_all".equals(sent.getAction());
        }
        assertTrue(told);
        assertFalse(dialog.isShowing());
    }
}

package com.valsaro.inputmethod.setting.view.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;
import com.valsaro.inputmethod.service.core.AppComponents;
import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.serviceconn.AppServiceRegistry;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard's sound adjust dialog (key -32): the volumes it sets are the keyboard's own. */
@RunWith(RobolectricTestRunner.class)
public class SoundAdjustViewTest {

    @Test
    public void keyboardOpensItAndTheBarsSetTheVolumes() throws Exception {
        ImeSystemState.makeCurrent(RuntimeEnvironment.getApplication());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        InnerPreferences prefs = ((AppComponents) AppServiceRegistry.acquireService(ime.ime, 19)).preferences;
        prefs.setDefaultSkinVolume(0.2f);

        ime.dispatch(-32);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // It opens on the default sound, its bar at the stored volume; the music keyboard is hidden.
        assertTrue(((RadioButton) dialog.findViewById(R.id.setting_select_default_sound)).isChecked());
        assertFalse(dialog.findViewById(R.id.setting_select_music_keyboard).isShown());
        SeekBar bar = dialog.findViewById(R.id.sound_adjust_layout_seekbar);
        assertEquals(20, bar.getProgress());

        bar.setProgress(30);
        assertEquals(0.3f, prefs.defaultSkinVolume, 1e-6f);
        SeekBar caidan = dialog.findViewById(R.id.default_caidan_adjust_layout_seekbar);
        caidan.setProgress(caidan.getMax() / 4);
        // The caidan volume as other processes read it through the main service (float 16390).
        ServiceClient main = (ServiceClient) AppServiceRegistry.acquireService(RuntimeEnvironment.getApplication(), 16);
        ime.settle();
        assertTrue(main.checkConnected());
        assertEquals(0.25f, main.getFloat(16390), 1e-6f);

        // Its "other settings" link closes it.
        dialog.findViewById(R.id.setting_sound_other).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSkinSoundBarSetsTheSkinVolumeOnly() throws Exception {
        ImeSystemState.makeCurrent(RuntimeEnvironment.getApplication());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        InnerPreferences prefs = ((AppComponents) AppServiceRegistry.acquireService(ime.ime, 19)).preferences;
        prefs.setDefaultSkinVolume(0.2f);

        ime.dispatch(-32);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.setting_select_skin_sound)).setChecked(true);
        ime.settle();
        SeekBar bar = dialog.findViewById(R.id.sound_adjust_layout_seekbar);
        assertEquals((int) (bar.getMax() * prefs.musicSkinVolume), bar.getProgress());
        bar.setProgress(40);
        assertEquals(0.4f, prefs.musicSkinVolume, 1e-6f);
        assertEquals(0.2f, prefs.defaultSkinVolume, 0f);
    }

    @Test
    public void openingItKeepsTheStoredVolumes() throws Exception {
        ImeSystemState.makeCurrent(RuntimeEnvironment.getApplication());
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        InnerPreferences prefs = ((AppComponents) AppServiceRegistry.acquireService(ime.ime, 19)).preferences;
        // What a drag to 53 of 100 stores; the bars show it as 52.
        prefs.setDefaultSkinVolume(0.53f);
        prefs.setDefaultCaidanVolume(0.53f);

        ime.dispatch(-32);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0.53f, prefs.defaultSkinVolume, 0f);
        assertEquals(0.53f, prefs.defaultCaidanVolume, 0f);
    }
}

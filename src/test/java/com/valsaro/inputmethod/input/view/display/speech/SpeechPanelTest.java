package com.valsaro.inputmethod.input.view.display.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.balloon.PopupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The speech panel while the mic key is held: the recognizer reports it has no service. */
@RunWith(RobolectricTestRunner.class)
public class SpeechPanelTest {

    @Test
    public void recognizerErrorIsToldAndClosesThePanel() throws Exception {
        ImeHarness ime = new ImeHarness();
        ime.showWindow();
        Shadows.shadowOf(ime.ime.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        PopupManager popups = ime.popups();

        ime.dispatch(-1360); // the mic key's action, with the key not yet released
        PopupWindow speech = ime.latestPopup();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("(20001)"));
        assertEquals(0, popups.popupType);
        assertFalse(speech.isShowing());
        assertEquals("", ime.text());
    }
}

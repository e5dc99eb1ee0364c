package com.valsaro.inputmethod.input.key;

import static org.junit.Assert.assertEquals;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The menu's traditional Chinese switch (-21): the app tells the user and sets the engine's code
 * conversion, which the engine input keeps to set again after a restart (the conversion itself is
 * the engine's).
 */
@RunWith(RobolectricTestRunner.class)
public class TraditionalSwitchTest {

    private static int convertType(ImeHarness ime) {
        Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(ime.manager(), "engine"), "engine"), "handler"), "engine");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "localInput"), "mCurrentConvertType");
    }

    @Test
    public void theSwitchTurnsTheEnginesConversionOnAndOff() {
        ImeHarness ime = new ImeHarness();
        assertEquals(0, convertType(ime));
        ime.dispatch(-21);
        assertEquals(ime.ime.getString(R.string.toast_settings_traditional_chinese_opened), ShadowToast.getTextOfLatestToast());
        assertEquals(1, convertType(ime));
        ime.dispatch(-21);
        assertEquals(ime.ime.getString(R.string.toast_settings_traditional_chinese_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, convertType(ime));
    }
}

package com.valsaro.inputmethod.input.mode;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyboard chosen for a field, as ImeManager's start of the input view asks for it: the
 * editor's type (inputTypeToMode), then the mode state built for it (computeModeWithFlags).
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultInputModeManagerTest {
    private DefaultInputModeManager manager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = new DefaultInputModeManager(context);
        manager.settings = new UserSettings(context, null);
        manager.layoutSwitcher = new InnerPreferences(context);
        // the skin's layouts: pinyin (method 0) and English (method 1), 26 keys
        manager.skinModes = new int[] {ModeCodec.packMode(0, 0, 0), ModeCodec.packMode(1, 1, 0)};
    }

    private void startInput(int inputType) {
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        manager.computeModeWithFlags(1, DefaultInputModeManager.inputTypeToMode(info), false);
    }

    @Test
    public void modeFollowsTheEditorType() {
        startInput(InputType.TYPE_CLASS_TEXT);
        assertEquals(0, manager.getState(4));
        assertEquals(0, manager.getState(8));

        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals(1, manager.getState(4));

        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        assertEquals(1, manager.getState(4));

        startInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertEquals(1, manager.getState(4));
        assertEquals(0, manager.getState(8));

        // numbers and phone numbers open the digit panel (3)
        startInput(InputType.TYPE_CLASS_NUMBER);
        assertEquals(3, manager.getState(8));

        startInput(InputType.TYPE_CLASS_PHONE);
        assertEquals(3, manager.getState(8));
    }
}

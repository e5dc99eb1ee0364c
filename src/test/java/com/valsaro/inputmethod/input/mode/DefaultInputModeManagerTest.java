package com.valsaro.inputmethod.input.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.valsaro.inputmethod.ImeHarness;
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

    /**
     * Through the IME, a field's own keyboard isn't saved as the user's: after a password field the
     * next plain field, and one after a restart, opens in the 9-key pinyin chosen; a URL field keeps
     * the layout chosen in one.
     */
    @Test
    public void theFieldsKeyboardIsNotSavedAsTheUsersChoice() {
        ImeHarness ime = new ImeHarness();
        ime.dispatch(-1322); // switch menu: pinyin 9 keys
        field(ime, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("q", "shift")));
        field(ime, 0);
        assertTrue(ime.keys().toString(), ime.keys().contains("ABC"));

        field(ime, InputType.TYPE_TEXT_VARIATION_URI);
        ime.dispatch(-1328); // switch menu: English 9 keys
        field(ime, 0);
        assertTrue(ime.keys().toString(), ime.keys().contains("ABC"));
        field(ime, InputType.TYPE_TEXT_VARIATION_URI);
        assertTrue(ime.keys().toString(), ime.keys().contains("a b c"));

        field(ime, InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ime.ime.hideWindow();
        ImeHarness restarted = new ImeHarness();
        assertTrue(restarted.keys().toString(), restarted.keys().contains("ABC"));
    }

    private static void field(ImeHarness ime, int variation) {
        ime.edit.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        ime.restartInput();
    }
}

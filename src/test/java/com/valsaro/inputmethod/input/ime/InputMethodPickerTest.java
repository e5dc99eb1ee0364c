package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.ImeSystemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The input method picker of the keyboard (key code -1046): the IME's own list of the enabled
 * input methods, its own one checked; choosing one closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class InputMethodPickerTest {

    @Test
    public void thePickerListsTheEnabledInputMethods() throws Exception {
        ImeHarness ime = new ImeHarness();
        InputMethodInfo own = ImeSystemState.enable(ime.ime);
        InputMethodInfo other = new InputMethodInfo("com.example.keyboard", "com.example.keyboard.Ime", "Other", null);
        InputMethodManager imm = (InputMethodManager) ime.ime.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(other, own));
        ime.showWindow();

        ime.dispatch(-1046);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Other", String.valueOf(list.getAdapter().getItem(0)));
        assertEquals(own.loadLabel(ime.ime.getPackageManager()).toString(),
                String.valueOf(list.getAdapter().getItem(1)));
        assertEquals(1, list.getCheckedItemPosition());

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        ime.settle();
        assertFalse(picker.isShowing());
    }
}

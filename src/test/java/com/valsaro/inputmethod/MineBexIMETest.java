package com.valsaro.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The input method as the framework runs it: the service is created, an EditText's connection is
 * bound and started through the IME's own InputMethod interface (bindInput/startInput), its input
 * view is created and started, and keys are pressed by touching the keyboard view (see ImeHarness).
 */
@RunWith(RobolectricTestRunner.class)
public class MineBexIMETest {
    private ImeHarness ime;

    @Before
    public void startInputView() {
        ime = new ImeHarness();
    }

    @Test
    public void showsTheKeysOfTheLayout() {
        List<String> labels = ime.keys();
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("ABC", "GHI", "MNO", "del", "space", "enter")));
    }

    @Test
    public void pinyinGivesCandidatesAndTheChosenOnesGoIntoTheField() {
        for (int key : new int[]{'6', '4', '4', '2', '6'}) { // n i h a o on the 9-key pad
            ime.press(key);
        }
        List<String> candidates = ime.candidates();
        assertTrue(candidates.toString(), candidates.contains("你"));
        assertEquals("", ime.text());

        // the bar shows its first page; a choice keeps the rest of the spell for the next one
        OverlayView first = ime.shown(candidates);
        String chosen = ImeHarness.label(first);
        ime.tap(first);
        assertEquals("", ime.text());
        List<String> rest = ime.candidates();
        assertTrue(rest.toString(), rest.contains("好"));
        OverlayView second = ime.shown(rest);
        chosen += ImeHarness.label(second);
        ime.tap(second);
        assertEquals(chosen, ime.text());
    }

    @Test
    public void spaceEnterAndDeleteEditTheField() {
        ime.press(-1071);
        ime.press(-1071);
        assertEquals("  ", ime.text());
        ime.press(-1007);
        assertEquals(" ", ime.text());
        ime.press(-1001);
        assertEquals(" \n", ime.text());
    }
}

package com.valsaro.inputmethod.input.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The spell on the 9-key pinyin pad: the left list offers the pinyin combinations the keys spell
 * (its quick symbols while nothing is typed); choosing one narrows the candidates; delete takes
 * back the last key while there is a spell, and a character of the field after it.
 */
@RunWith(RobolectricTestRunner.class)
public class NineKeySpellTest {

    private static OverlayView listItem(ImeHarness ime, String label) {
        return ImeHarness.find(ime.grid(), null, label, false);
    }

    /** 6 4 spells mi, ni, ...; choosing mi leaves mi's characters; a candidate then commits. */
    @Test
    public void choosingACombinationNarrowsTheCandidates() {
        ImeHarness ime = new ImeHarness();
        ime.tap(listItem(ime, "，")); // nothing typed: the list commits its symbols
        assertEquals("，", ime.text());
        ime.press('6');
        ime.press('4');
        assertTrue(ime.keys().toString(), ime.keys().containsAll(Arrays.asList("mi", "ni")));
        assertTrue(ime.candidates().toString(), ime.candidates().containsAll(Arrays.asList("你", "米")));

        ime.tap(listItem(ime, "mi"));
        List<String> narrowed = ime.candidates();
        assertTrue(narrowed.toString(), narrowed.contains("米"));
        assertFalse(narrowed.toString(), narrowed.contains("你"));
        assertEquals("，", ime.text());
        OverlayView first = ime.shown(narrowed);
        String chosen = ImeHarness.label(first);
        ime.tap(first);
        assertEquals("，" + chosen, ime.text());
        assertTrue(ime.keys().toString(), ime.keys().contains("，"));
    }

    /** Delete takes back the last key of the spell, leaving the field alone, then edits the field. */
    @Test
    public void deleteTakesBackTheSpellThenTheField() {
        ImeHarness ime = new ImeHarness();
        ime.edit.setText("ab");
        ime.edit.setSelection(2);
        ime.press('6');
        ime.press('4');
        List<String> ofTwoKeys = ime.candidates();
        ime.press('4');
        assertFalse(ofTwoKeys.equals(ime.candidates()));
        ime.press(-1007);
        assertEquals(ofTwoKeys, ime.candidates());
        assertEquals("ab", ime.text());
        ime.press(-1007);
        ime.press(-1007);
        assertTrue(ime.candidates().toString(), ime.candidates().isEmpty());
        assertEquals("ab", ime.text());
        ime.press(-1007);
        assertEquals("a", ime.text());
    }
}

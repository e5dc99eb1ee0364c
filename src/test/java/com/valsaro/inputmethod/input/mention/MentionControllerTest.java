package com.valsaro.inputmethod.input.mention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.valsaro.inputmethod.ImeHarness;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * "@" in an e-mail field: the text before the cursor holds an '@', the mail suffixes are offered; the
 * picked one completes the address.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionControllerTest {

    @Test
    public void atSignInAnEmailFieldOffersTheMailSuffixes() {
        ImeHarness ime = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ime.press('a');
        ime.press('b');
        assertEquals("ab", ime.text());
        assertTrue(ime.candidates().toString(), ime.candidates().isEmpty());

        ime.press(-1047); // the digit panel has the '@'
        ime.tap(ImeHarness.find(ime.grid(), null, "@", false));
        assertEquals("ab@", ime.text());
        assertEquals("qq.com", ime.candidates().get(0));
        assertTrue(ime.candidates().toString(), ime.candidates().contains("163.com"));

        // the picked suffix completes the address after the typed '@'
        ime.tap(ime.shown(Arrays.asList("163.com")));
        assertEquals("ab@163.com", ime.text());
    }
}

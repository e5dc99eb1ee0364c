package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the decoder does for MineBexIME beyond one word: associative words after a commit and their
 * end when the cursor moves, and learned user words.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderJobsTest {

    private static void typeNihao(ImeHarness ime) {
        for (int key : new int[]{'6', '4', '4', '2', '6'}) { // n i h a o on the 9-key pad
            ime.press(key);
        }
    }

    /**
     * After a word is committed the bar offers words that follow it; choosing one commits it; a
     * cursor moved away (not by the IME's own commit) drops them.
     */
    @Test
    public void associativeWordsFollowACommitAndEndWhenTheCursorMoves() {
        ImeHarness ime = new ImeHarness();
        ime.ime.onUpdateSelection(0, 0, 0, 0, -1, -1);
        typeNihao(ime);
        // a character other than 泥 (泥好 is the word the other test learns)
        OverlayView character = ime.shown(Arrays.asList("米", "迷", "靡", "弥", "呢"));
        String committed = ImeHarness.label(character) + "好";
        ime.tap(character);
        ime.tap(ime.shown(Arrays.asList("好")));
        assertEquals(committed, ime.text());
        ime.ime.onUpdateSelection(0, 0, 2, 2, -1, -1); // the field reports the IME's commit
        ime.settle();
        List<String> following = ime.candidates();
        assertFalse(following.isEmpty());
        OverlayView first = ime.shown(following);
        String word = ImeHarness.label(first);
        ime.tap(first);
        assertEquals(committed + word, ime.text());
        int end = ime.text().length();
        ime.ime.onUpdateSelection(2, 2, end, end, -1, -1);
        ime.settle();
        assertFalse(ime.candidates().isEmpty());

        ime.edit.setSelection(0);
        ime.ime.onUpdateSelection(end, end, 0, 0, -1, -1);
        ime.settle();
        assertEquals(new ArrayList<String>(), ime.candidates());
    }

    /** A word put together from candidates comes first the next time its keys are typed. */
    @Test
    public void aCommittedWordIsLearned() {
        ImeHarness ime = new ImeHarness();
        typeNihao(ime);
        assertFalse(ime.candidates().get(0).equals("泥好"));
        ime.tap(ime.shown(Arrays.asList("泥")));
        ime.tap(ime.shown(Arrays.asList("好")));
        ime.press(-1071); // space: the associative words give way
        typeNihao(ime);
        assertEquals("泥好", ime.candidates().get(0));
    }

    /** On 26 keys n i h a o offers 你; choosing it keeps the rest of the spell, hao, which offers 好. */
    @Test
    public void choosingACharacterKeepsTheRestOfTheSpell() {
        ImeHarness ime = new ImeHarness();
        ime.dispatch(-1330); // switch menu: 26 keys (English)
        ime.press(-1324); // CN: pinyin on 26 keys
        for (char letter : "nihao".toCharArray()) {
            ime.press(letter);
        }
        assertTrue(ime.candidates().toString(), ime.candidates().contains("你"));
        ime.tap(ime.shown(Arrays.asList("你")));
        assertEquals("", ime.text());
        assertTrue(ime.candidates().toString(), ime.candidates().contains("好"));
        ime.tap(ime.shown(Arrays.asList("好")));
        assertEquals("你好", ime.text());
    }
}

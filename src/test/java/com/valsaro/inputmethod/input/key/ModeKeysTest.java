package com.valsaro.inputmethod.input.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsaro.inputmethod.ImeHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The function keys of MineBexIME's keyboard (KeyActionHandler), pressed by touch on a real
 * EditText: mode and layout switches, the digit and symbol panels and the editing pad.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeKeysTest {
    private ImeHarness ime;

    @Before
    public void startInputView() {
        ime = new ImeHarness();
    }

    /** EN leaves 9-key pinyin for 9-key English, the 26-key item of the switch menu for 26 keys; shift gives capitals. */
    @Test
    public void englishModeTypesLettersStraightIntoTheField() {
        ime.press(-1341);
        assertTrue(ime.codes().toString(), ime.codes().contains(-1322)); // the key back to Chinese
        ime.press('2');
        assertEquals("a", ime.text());

        ime.dispatch(-1330); // switch menu: English 26 keys
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("q", "w", "shift")));
        ime.press('h');
        ime.press('i');
        assertEquals("ahi", ime.text());
        assertTrue(ime.candidates().isEmpty());

        ime.press(-1016);
        assertTrue(ime.keys().toString(), ime.keys().contains("Q"));
        ime.press('o');
        assertEquals("ahiO", ime.text());

        ime.press(-1324); // CN: back to pinyin, on 26 keys
        ime.press('n');
        ime.press('i');
        assertEquals("ahiO", ime.text());
        assertTrue(ime.candidates().toString(), ime.candidates().contains("你"));
    }

    /** 123 opens the digit panel and back closes it. */
    @Test
    public void digitPanelCommitsItsKeys() {
        ime.press(-1047);
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("1", "0", "back")));
        ime.press('1');
        ime.press('0');
        assertEquals("10", ime.text());
        ime.press(-1010);
        assertTrue(ime.keys().toString(), ime.keys().contains("ABC"));
    }

    /** The symbol panel's category with this name is the marked (locked) one. */
    private boolean marked(String category) {
        return ((int) ReflectionHelpers.getField(ImeHarness.find(ime.grid(), null, category, false), "state") & 16) != 0;
    }

    /**
     * sym opens the symbol panel: on 9-key pinyin on 中文 in the row of categories, listing the
     * Chinese punctuation; 数学 lists the math signs and a picked one goes into the field (the
     * keyboard comes back); on English 26 keys the panel opens on 英文, on an e-mail field on 邮箱
     * and on a URL field on 网址.
     */
    @Test
    public void symbolPanelOpensOnTheKeyboardsCategoryAndCommitsThePickedSymbol() {
        ime.press(-1200);
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("中文", "英文", "数学", "，", "。")));
        assertTrue(marked("中文"));
        assertTrue(ime.codes().contains(-1010)); // the panel's back key

        ime.tap(ImeHarness.find(ime.grid(), null, "数学", false));
        assertTrue(marked("数学"));
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("±", "×", "÷")));
        ime.tap(ImeHarness.find(ime.grid(), null, "×", false));
        assertEquals("×", ime.text());

        ime.dispatch(-1330); // switch menu: English 26 keys
        ime.press(-1200);
        assertTrue(marked("英文"));
        assertTrue(ime.keys().toString(), ime.keys().contains("?"));

        // an e-mail field opens on 邮箱, whose '@' brings the mail suffixes; a URL field on 网址
        ime = new ImeHarness(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ime.press('a');
        ime.press(-1200);
        assertTrue(marked("邮箱"));
        ime.tap(ImeHarness.find(ime.grid(), null, "@", false));
        assertEquals("a@", ime.text());
        assertTrue(ime.candidates().toString(), ime.candidates().contains("qq.com"));

        ime = new ImeHarness(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
        ime.press(-1200);
        assertTrue(marked("网址"));
        ime.tap(ImeHarness.find(ime.grid(), null, "/", false));
        assertEquals("/", ime.text());
    }

    /** The editing pad: select all, copy, cursor right, paste, cut, cursor left. */
    @Test
    public void editPadEditsTheField() {
        ime.dispatch(-1330);
        ime.press('a');
        ime.press('b');
        ime.dispatch(-1045); // the editing pad
        assertTrue(ime.keys().toString(), ime.keys().containsAll(java.util.Arrays.asList("select", "copy", "cut", "paste")));

        ime.press(-1036); // all
        assertEquals(0, ime.edit.getSelectionStart());
        assertEquals(2, ime.edit.getSelectionEnd());
        ime.press(-1029); // copy
        ime.press(-1043); // right
        assertEquals(2, ime.edit.getSelectionStart());
        assertEquals(2, ime.edit.getSelectionEnd());
        ime.press(-1031); // paste
        assertEquals("abab", ime.text());

        ime.press(-1036);
        ime.press(-1033); // cut
        assertEquals("", ime.text());
        ime.press(-1031);
        assertEquals("abab", ime.text());

        ime.press(-1041); // left
        assertTrue(ime.edit.getSelectionStart() < 4);
        assertEquals("abab", ime.text());
    }
}

package com.iflytek.inputmethod.service.smart.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine calls that LocalKeystokeInput makes, with its buffers, read the way it reads them
 * (KeystokeDecoderImpl and LocalKeystokeInput do not compile yet).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalEngineTest {

    @Before
    public void setUp() {
        assertEquals(1, LocalEngine.nativeSmartInitEngine(null, null));
    }

    @After
    public void tearDown() {
        LocalEngine.nativeSmartReleaseEngine();
    }

    @Test
    public void pinyinChoiceKeepsTheRestOfTheSpell() {
        LocalEngine.nativeSmartSetInputMethod(0x01, -1);
        type("nihao");
        assertEquals("ni'hao", display());
        assertTrue(words().contains("你"));

        assertEquals(0, LocalEngine.nativeSmartChooseWord(words().indexOf("你")));
        assertEquals("你hao", display());
        assertTrue(words().contains("好"));
        assertEquals(107, LocalEngine.nativeSmartChooseWord(words().indexOf("好")));

        // the prediction after a choice: what follows the chosen words
        assertTrue(LocalEngine.nativeSmartGetWordAssociation("你/".toCharArray(), 2, false, 0) > 0);
        assertTrue(words().contains("们"));

        // KeystokeDecoderImpl learns the code of the whole choice; the word comes first next time
        assertTrue(LocalEngine.nativeSmartAddUserWord(true, "nihao".toCharArray(), 5, 2));
        type("nihao");
        assertEquals("你好", words().get(0));
    }

    @Test
    public void nineKeyDigitsGiveTheirLettersSyllables() {
        LocalEngine.nativeSmartSetInputMethod(0x11, -1);
        type("64426");
        char[] buffer = new char[512];
        int count = LocalEngine.nativeSmartGetCombinationKeys(buffer, buffer.length);
        List<String> combinations = new ArrayList<>();
        for (int i = 0, pos = 0; i < count; i++) {
            combinations.add(new String(buffer, pos + 1, buffer[pos]));
            pos += buffer[pos] + 1;
        }
        assertTrue(combinations.contains("ni"));
        assertEquals(108, LocalEngine.nativeSmartChoosePinyin("ni".toCharArray(), 2));
        assertTrue(display().startsWith("ni'"));
        assertTrue(words().subList(0, 20).contains("你"));
    }

    @Test
    public void englishOffersTheTypedLetters() {
        LocalEngine.nativeSmartSetInputMethod(0x04, -1);
        type("Hello");
        assertEquals(1, LocalEngine.nativeSmartGetSelectWordCount());
        assertEquals("Hello", words().get(0));
        assertEquals(107, LocalEngine.nativeSmartChooseEnglishWord("Hello".toCharArray(), 5));
        assertEquals(0, LocalEngine.nativeSmartGetSelectWordCount());
    }

    private static void type(String keys) {
        LocalEngine.nativeSmartBeginKeyProcessingSession();
        for (char key : keys.toCharArray()) {
            assertEquals(0, LocalEngine.nativeSmartProcessInputKeys(key, -1, -1));
        }
    }

    /** As LocalKeystokeInput.getCandidates and parseCandidates read them. */
    private static List<String> words() {
        List<String> words = new ArrayList<>();
        char[] buffer = new char[1024];
        for (int start = 0; start < LocalEngine.nativeSmartGetSelectWordCount(); ) {
            int count = LocalEngine.nativeSmartGetSelectWordsArray(start, 20, buffer, buffer.length);
            for (int i = 0, pos = 0; i < count; i++) {
                pos += buffer[pos] + 1;
                words.add(new String(buffer, pos + 1, buffer[pos]));
                pos += buffer[pos] + 3;
            }
            start += count;
        }
        return words;
    }

    /** As LocalKeystokeInput.getPinyinDisplay reads it. */
    private static String display() {
        char[] buffer = new char[512];
        assertTrue(LocalEngine.nativeSmartGetParsedKeys(buffer, buffer.length));
        return new String(buffer, 1, buffer[0]);
    }
}

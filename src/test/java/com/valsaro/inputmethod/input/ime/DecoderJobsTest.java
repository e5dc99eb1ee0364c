package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.view.display.impl.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the decoder does for MineBexIME beyond one word: associative words after a commit and their
 * end when the cursor moves, learned user words, and the hot dictionary the assist service
 * downloads.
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
        ime.tap(ime.shown(Arrays.asList("泥")));
        ime.tap(ime.shown(Arrays.asList("好")));
        assertEquals("泥好", ime.text());
        ime.ime.onUpdateSelection(0, 0, 2, 2, -1, -1); // the field reports the IME's commit
        ime.settle();
        List<String> following = ime.candidates();
        assertFalse(following.isEmpty());
        OverlayView first = ime.shown(following);
        String word = ImeHarness.label(first);
        ime.tap(first);
        assertEquals("泥好" + word, ime.text());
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

    /**
     * The hot dictionary the assist service downloaded is installed where the engine loads it
     * (files/hot_dict.dic); the download is removed and the assist side hears success.
     */
    @Test
    public void aDownloadedHotDictionaryIsInstalled() throws IOException {
        ImeHarness ime = new ImeHarness();
        File download = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hotword.tmp");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write("hot words".getBytes(StandardCharsets.UTF_8));
        }
        final int[] result = {-1, -1};
        ime.manager().dispatch("hotword", 6, download.getPath(), null, (type, key, path, code) -> {
            result[0] = type;
            result[1] = code;
        });
        for (int i = 0; i < 20 && result[0] == -1; i++) {
            ime.settle();
        }
        assertEquals(6, result[0]);
        assertEquals(0, result[1]);
        File installed = new File(FileUtil.getFilesDir(RuntimeEnvironment.getApplication()), "hot_dict.dic");
        assertEquals("hot words", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        assertFalse(download.exists());
    }
}

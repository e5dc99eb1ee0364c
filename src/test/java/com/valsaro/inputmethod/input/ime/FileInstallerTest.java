package com.valsaro.inputmethod.input.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valsaro.common.util.file.FileUtil;
import com.valsaro.inputmethod.ImeHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The IME installs what the assist service downloaded (ImeManager.dispatch, as the assist
 * process's callback calls it). One test in this class: the engine is one per process and keeps
 * the files dir of the first application.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInstallerTest {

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

package com.valsaro.inputmethod.input.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valsaro.inputmethod.ImeHarness;
import com.valsaro.inputmethod.input.emoticon.download.StrokeMapManager;
import com.valsaro.inputmethod.input.view.display.popup.ComposingPopup;
import com.valsaro.inputx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stroke keyboard of MineBexIME. Its own class (own JVM): the engine service is kept per process
 * (AppServiceRegistry) with the first test's Application, whose files folder differs from the next
 * test's, where the stroke map gets installed.
 */
@RunWith(RobolectricTestRunner.class)
public class StrokeKeysTest {

    /**
     * The switch menu's stroke item: with storage granted and the stroke map's archive in place it
     * installs the map and shows the stroke keyboard; each stroke key adds its stroke to the composing,
     * which the composing popup shows.
     */
    @Test
    public void strokeItemInstallsTheMapAndStrokesCompose() throws Exception {
        ImeHarness ime = new ImeHarness();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a map file carries, at offset 16, the checksum that the raw key_sym ends with (24 bytes from its end)
        InputStream in = app.getResources().openRawResource(R.raw.key_sym);
        byte[] sym = new byte[in.available()];
        new DataInputStream(in).readFully(sym);
        byte[] map = new byte[64];
        System.arraycopy(sym, sym.length - 24, map, 16, 16);
        File zip = new File(StrokeMapManager.getMapZipPath());
        zip.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("st_map.dat"));
        out.write(map);
        out.close();
        ime.showWindow(); // the composing popup shows only in a shown window

        ime.dispatch(-1325); // switch menu: stroke
        assertTrue(ime.keys().toString(), ime.keys().containsAll(Arrays.asList("一", "丨", "丿", "丶", "乛", "pinyin")));
        ime.press('1');
        ime.press('2');
        ime.press('3');
        // each stroke reached the decoder: the composing popup shows the three
        ComposingPopup composing = ReflectionHelpers.getField(ime.popups().composingController, "composingView");
        assertTrue(composing.isShowing());
        assertEquals("一丨丿", composing.controller.getComposingText());
        assertEquals("", ime.text());
    }
}

package com.valsaro.inputmethod.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsaro.inputmethod.input.view.display.mode.CodeParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the shipped keyboard data the way the layout loaders do: [Layout] names Keyboard1, whose
 * Key_Num_Range lists the [KeyN] sections; styles come from the layout file, cand.ini or style.ini,
 * and images from image.ini with their files under layout/720/res.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDataTest {
    private static final String DIR = "layout/720/port/";
    private final Context context = RuntimeEnvironment.getApplication();

    private HashMap<String, HashMap<String, String>> read(String path) {
        IniConfig ini = new IniConfig(context, path, true);
        assertNotNull(path, ini.getSection(ini.sections.keySet().iterator().next()));
        return ini.sections;
    }

    private HashMap<String, Integer> codesByLabel(String file) {
        HashMap<String, HashMap<String, String>> s = read(DIR + file);
        String keyboard = "Keyboard" + s.get("Layout").get("Keyboard");
        int[] range = ConfigValueParser.splitInts(s.get(keyboard).get("Key_Num_Range"), ",");
        HashMap<String, Integer> codes = new HashMap<>();
        for (int i = range[0]; i <= range[1]; i++) {
            HashMap<String, String> key = s.get("Key" + i);
            codes.put(key.get("Click_Input"), CodeParser.parseCode(key.get("Click_Code")));
        }
        return codes;
    }

    @Test
    public void pinyin26KeysCarryTheHandlersCodes() {
        HashMap<String, Integer> codes = codesByLabel("py26.ini");
        for (char c = 'a'; c <= 'z'; c++) {
            assertEquals(String.valueOf(c), Integer.valueOf(c), codes.get(String.valueOf(c)));
        }
        assertEquals(Integer.valueOf(-1007), codes.get("del"));
        assertEquals(Integer.valueOf(-1071), codes.get("space"));
        assertEquals(Integer.valueOf(-1001), codes.get("enter"));
        assertEquals(Integer.valueOf(-1330), codes.get("EN"));
        assertEquals(Integer.valueOf(-1200), codes.get("sym"));
    }

    @Test
    public void everyKeyStyleAndImageResolves() throws Exception {
        HashMap<String, HashMap<String, String>> shared = read(DIR + "style.ini");
        shared.putAll(read(DIR + "cand.ini"));
        HashMap<String, HashMap<String, String>> images = read(DIR + "image.ini");
        for (String file : context.getAssets().list("layout/720/port")) {
            HashMap<String, HashMap<String, String>> s = read(DIR + file);
            for (HashMap<String, String> section : s.values()) {
                for (String field : new String[]{"Back_Style", "Fore_Style", "Click_Style"}) {
                    String id = section.get(field);
                    if (id != null) {
                        id = id.split(",")[0];
                        HashMap<String, String> style = s.containsKey("Style" + id) ? s.get("Style" + id)
                                : shared.get("Style" + id);
                        assertNotNull(file + " Style" + id, style);
                        String image = style.get("NM_Image");
                        if (image != null) {
                            try (InputStream in = context.getAssets().open(
                                    "layout/720/res/" + images.get("Image" + image).get("SRC"))) {
                                assertTrue(in.read() >= 0);
                            }
                        }
                    }
                }
            }
        }
    }

    @Test
    public void unicodeEscapesKeepTheTextAroundThem() {
        assertEquals("A\u4e2dB", ConfigValueParser.unescapeUnicode("A\\u4e2dB"));
    }

    @Test
    public void aColorWithoutSeparatorGivesZero() {
        assertEquals(0, ConfigValueParser.parseSize("FF0000"));
    }
}

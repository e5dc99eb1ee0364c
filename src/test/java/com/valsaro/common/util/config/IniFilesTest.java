package com.valsaro.common.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;

/**
 * The INI files the layout, theme and candidate parsers read: the app's bundled candidate config,
 * the line rules, and a file written by saveIni read back.
 */
@RunWith(RobolectricTestRunner.class)
public class IniFilesTest {

    @Test
    public void readsTheBundledCandidateConfig() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, HashMap<String, String>> ini = IniFiles.readIniFromAssets(context, "custom/cand/custom.ini");
        assertEquals("1280x720", ini.get("CONFIG").get("RESOLUTION"));
        assertTrue(ini.get("SUPPORT").get("SUPPORT").startsWith("ITEM4000,"));
        assertNull(IniFiles.readIniFromAssets(context, "custom/cand/none.ini"));
    }

    @Test
    public void lineRules() {
        HashMap<String, HashMap<String, String>> ini = IniFiles.parseIni(new BufferedReader(new StringReader(
                "\uFEFForphan=1\n[A]\n# comment\n url = a=b \nk=1\nk=2\n[]\nafterEmpty=x\n")));
        assertEquals(1, ini.size());
        assertEquals("a=b", ini.get("A").get("url"));
        assertEquals("2", ini.get("A").get("k"));
        assertEquals("x", ini.get("A").get("afterEmpty"));
        assertNull(ini.get("A").get("# comment"));
    }

    @Test
    public void savedFileReadsBack() throws Exception {
        HashMap<String, String> section = new HashMap<>();
        section.put("NAME", "键盘");
        HashMap<String, HashMap<String, String>> source = new HashMap<>();
        source.put("ITEM", section);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin/info.ini");

        assertTrue(IniFiles.saveIni(source, file.getPath()));
        HashMap<String, HashMap<String, String>> back = IniFiles.parseIni(new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8")));
        assertEquals(source, back);
    }
}

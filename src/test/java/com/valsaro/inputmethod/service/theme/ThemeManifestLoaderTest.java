package com.valsaro.inputmethod.service.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsaro.inputmethod.service.config.ThemeEntry;
import com.valsaro.inputmethod.service.config2.ConfigValueParser;
import com.valsaro.inputmethod.service.config2.IniConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ThemeManifestLoaderTest {
    @Test
    public void defaultThemeOfTheManifestIsAnAssetSkin() {
        Context context = RuntimeEnvironment.getApplication();
        ThemeEntry entry = new ThemeManifestLoader(context).loadManifest().findDefaultTheme();
        // SkinDataImpl loads "theme/<path>" and keeps it only when the table holds its ID; a
        // Protocol_Version below 1 would send it to the legacy builders.
        HashMap<String, String> info = new IniConfig(context, "theme/" + entry.path + "/info.ini", true)
                .getSection("THEME_INFO");
        assertEquals(entry.name, info.get("ID"));
        assertTrue(Float.parseFloat(info.get("Protocol_Version")) >= 1);
        assertEquals(255, ConfigValueParser.parseInt(info.get("THEME_ALPHA")));
    }
}

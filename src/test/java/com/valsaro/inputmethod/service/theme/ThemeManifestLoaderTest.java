package com.valsaro.inputmethod.service.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsaro.inputmethod.service.config.ThemeEntry;
import com.valsaro.inputmethod.service.config.ThemeTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The shipped theme manifest, read the way the skin loader starts: the default theme and its folder. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManifestLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void manifestNamesAShippedDefaultTheme() throws Exception {
        ThemeTable table = new ThemeManifestLoader(context).loadManifest();
        assertNotNull(table);
        ThemeEntry entry = table.findDefaultTheme();
        assertNotNull(entry);
        assertTrue(entry.isDefault);
        assertSame(entry, table.getThemeByName(entry.name));
        try (InputStream in = context.getAssets().open("theme/" + entry.path + "/info.ini")) {
            assertTrue(in.read() >= 0);
        }
        assertEquals(null, table.getThemeByName("no-such-theme"));
    }
}

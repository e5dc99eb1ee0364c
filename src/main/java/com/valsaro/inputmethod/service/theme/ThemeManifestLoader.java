/*
 * Loads the theme manifest through two parsers that init registers: id 25 reads the THEME_SET list
 * into a ThemeTable, and id 26 reads each listed theme section into a ThemeEntry. loadManifest
 * points both parsers at the same file and asks id 25 for the Theme_Manifest section.
 */
package com.valsaro.inputmethod.service.theme;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.config.ThemeTable;

import java.io.File;

public final class ThemeManifestLoader extends ConfigLoader {
    private Context context;
    public ThemeManifestLoader(Context context) {
        this.context = context;
    }

    @Override
    public final Context createContext() {
        return this.context;
    }

    @Override
    public final void init() {
        addCallback(25, new ThemeSetParser());
        addCallback(26, new ThemeItemParser());
    }

    @Override
    public final boolean hasContext() {
        return true;
    }

    public final ThemeTable loadManifest() {
        String path = "theme" + File.separator + "thememanifest.ini";
        addKey(25, path);
        addKey(26, path);
        // A missing result gives null; any other result is cast to ThemeTable.
        Object manifest = getValue(25, "Theme_Manifest");
        if (manifest != null) {
            return (ThemeTable) manifest;
        }
        return null;
    }
}

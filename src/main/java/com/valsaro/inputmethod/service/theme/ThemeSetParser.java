/*
 * Builds the ThemeTable for the theme manifest. From the THEME_SET field it takes a
 * comma-separated list of section names and asks the provider, under parser id 26, for the
 * ThemeEntry of each. It collects the entries in the table's themes map, keyed by their name.
 */
package com.valsaro.inputmethod.service.theme;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.config.ThemeEntry;
import com.valsaro.inputmethod.service.config.ThemeTable;

import java.util.HashMap;

public final class ThemeSetParser extends ProviderParser {
    ThemeTable manifest;

    public ThemeSetParser() {
    }

    @Override
    public final void prepare() {
        this.manifest = new ThemeTable();
    }

    @Override
    public final boolean putField(String title, String body) {
        if (!title.equalsIgnoreCase("THEME_SET")) {
            return true;
        }
        String[] keys = ConfigValueParser.split(body, ',');
        if (keys == null) {
            return true;
        }
        for (int i = 0; i < keys.length; i++) {
            // Each listed key is resolved through handleError(26, key), and a null result skips
            // that key; a body of "a,b" makes two lookups.
            Object ins = this.provider.handleError(26, keys[i]);
            if (ins != null) {
                ThemeTable mft = this.manifest;
                ThemeEntry e = (ThemeEntry) ins;
                if (e != null) {
                    // themes is created with the first entry, so it stays null when no key
                    // resolves; a later entry with the same name replaces the earlier one.
                    if (mft.themes == null) {
                        mft.themes = new HashMap<>();
                    }
                    mft.themes.put(e.name, e);
                }
            }
        }
        return true;
    }

    @Override
    public final Object build() {
        return this.manifest;
    }
}

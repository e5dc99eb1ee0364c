/*
 * Loads a ThemeInfo from <themeDir>/theme_info.ini with ThemeInfoParser, which init registers
 * under id 27; themeDir must be set first.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.config.ThemeInfo;

import java.io.File;

/**
 * 皮肤配置的加载器
 */
public final class ThemeInfoLoader extends ConfigLoader {
    public String themeDir;

    @Override
    public final void init() {
        addCallback(27, new ThemeInfoParser());
    }

    @Override
    public final boolean hasContext() {
        return false;
    }

    public final ThemeInfo loadThemeInfo() {
        // Caches and old keys are cleared first, then this file is added under 27; a null result
        // from getValue yields null.
        clearCache();
        clearMemory();
        keyLists.clear();
        final String filename = themeDir + File.separator + "theme_info.ini";
        addKey(27, filename);
        final Object obj = getValue(27, "THEME_INFO");
        if (obj != null) {
            return (ThemeInfo) obj;
        }
        return null;
    }

}

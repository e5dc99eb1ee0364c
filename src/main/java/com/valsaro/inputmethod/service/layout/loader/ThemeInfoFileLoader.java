/*
 * Loads a ThemeInfo from <baseDir>/info.ini using OldFormatThemeInfoParser, which init registers
 * under id 15. Call setSource before loadThemeInfo; it supplies the directory and decides what
 * hasContext reports.
 */
package com.valsaro.inputmethod.service.layout.loader;

import android.content.Context;

import com.valsaro.common.parser.ConfigLoader;
import com.valsaro.inputmethod.service.config.ThemeInfo;

import java.io.File;

/**
 * 皮肤基础信息的加载器
 */
public final class ThemeInfoFileLoader extends ConfigLoader {
    private String baseDir;
    private boolean assetsFlag;
    private Context context;

    public ThemeInfoFileLoader(final Context cx) {
        this.context = cx;
    }

    public final void setSource(final boolean loadInAsset, final String path) {
        assetsFlag = loadInAsset;
        baseDir = path;
    }

    @Override
    public final Context createContext() {
        return context;
    }

    @Override
    public final void init() {
        addCallback(15, new OldFormatThemeInfoParser());
    }

    @Override
    public final boolean hasContext() {
        return assetsFlag;
    }

    public final ThemeInfo loadThemeInfo() {
        // keyLists is emptied before this file is added under 15, and both caches are cleared
        // before getValue asks for THEME_INFO; a null result comes back as null.
        keyLists.clear();
        final String filename = baseDir + File.separator + "info.ini";
        addKey(15, filename);
        clearCache();
        clearMemory();
        final Object themeInfo = getValue(15, "THEME_INFO");
        if (themeInfo != null) {
            return (ThemeInfo) themeInfo;
        }
        return null;
    }

}

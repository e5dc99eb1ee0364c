/*
 * Describes a keyboard theme and loads that description from an ini file in one of three places:
 * the installed theme directory, a theme zip archive, or the app's assets. Each loader turns the
 * stream into a map with StreamMapLoader and passes its THEME_INFO section to ThemeInfoParser for
 * theme_info.ini or to OldFormatThemeInfoParser for info.ini. A missing file gives null. The
 * instance methods classify the parsed fields (platform, scale category, completeness, legacy
 * version) and build a KeyboardSkin.
 */
package com.valsaro.inputmethod.service.config;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.common.config.parser.StreamMapLoader;
import com.valsaro.inputmethod.service.core.SkinFactory;
import com.valsaro.inputmethod.service.layout.data.SkinDirectories;
import com.valsaro.inputmethod.service.layout.loader.ThemeInfoParser;
import com.valsaro.inputmethod.service.layout.loader.OldFormatThemeInfoParser;
import com.valsaro.inputmethod.service.core.skin.KeyboardSkin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public final class ThemeInfo {
    public boolean isLegacy               = false;
    public boolean isCustom               = false;
    
    public float version;

    public String platform;

    public float scale;
    
    public String themeId;
    
    public String themeName;

    public String assetPath;

    public String resourcePath;
    
    public String author;
    
    public String iconPath;

    public String[] layoutFiles;
    
    public int layoutType;
    
    public int colorIndex                 = 0;
    
    public int alpha                      = 255;
    
    public boolean visible                = true;

    /**
     * theme_info.ini is tried first and parsed in the new format; only when it is missing is
     * info.ini read with the old-format parser, and with neither file the result is null.
     */
    public static ThemeInfo loadFromInstalled(Context context) {
        FileInputStream istream = null;
        boolean newFormat = true;
        String infoPath = SkinDirectories.getThemeDirectory(context) + File.separator + "theme_info.ini";
        try {
            istream = new FileInputStream(infoPath);
        } catch (FileNotFoundException e) {
            newFormat = false;
            infoPath = SkinDirectories.getThemeDirectory(context) + File.separator + "info.ini";
            try {
                istream = new FileInputStream(infoPath);
            } catch (FileNotFoundException e2) {
                return null;
            }
        }

        // The stream is closed after parsing even if the parser throws; a failing close is
        // ignored.
        try {
            return parseThemeInfo(istream, newFormat);
        } finally {
            try {
                istream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the whole stream into a map of sections and parses only the THEME_INFO section; the
     * format flag picks the parser.
     */
    private static ThemeInfo parseThemeInfo(InputStream istream, boolean newFormat) {
        StreamMapLoader loader = new StreamMapLoader();
        HashMap map = loader.parseStream(istream);
        ThemeInfo themeInfo;
        if (newFormat) {
            themeInfo = (ThemeInfo) new ThemeInfoParser().onParsed((HashMap) map.get("THEME_INFO"), null);
        } else {
            themeInfo = (ThemeInfo) new OldFormatThemeInfoParser().onParsed((HashMap) map.get("THEME_INFO"), null);
        }
        return themeInfo;
    }

    /**
     * An empty or null path, an unreadable archive, or any zip, I/O or illegal-argument error
     * yields null; both streams are closed in every case.
     */
    public static ThemeInfo loadFromArchive(String themePath) {
        if (TextUtils.isEmpty(themePath)) {
            return null;
        }

        ZipInputStream zipStream = null;
        boolean newFormat = true;
        boolean foundInfo = false;
        ThemeInfo themeInfo = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(themePath);
            zipStream = new ZipInputStream(stream);
            ZipEntry zipEntry = null;
            // The first file ending in a separator plus theme_info.ini or info.ini wins, and the
            // break leaves zipStream positioned on that entry's data, which parseThemeInfo then
            // reads. For example "skin/theme_info.ini" picks the new format and "skin/info.ini"
            // the old one, while a bare "info.ini" at the archive root matches neither.
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String entryName = zipEntry.getName();
                    if (entryName.endsWith(File.separator + "theme_info.ini")) {
                        newFormat = true;
                        foundInfo = true;
                        break;
                    } else if (entryName.endsWith(File.separator + "info.ini")) {
                        newFormat = false;
                        foundInfo = true;
                        break;
                    }
                }
            }

            if (foundInfo) {
                themeInfo = parseThemeInfo(zipStream, newFormat);
            }
        } catch (ZipException e) {
        } catch (IOException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

        return themeInfo;
    }

    /**
     * Assets are always read in the old info.ini format under theme/<skinName>/; a missing asset
     * gives null, while a parse exception propagates after the stream is closed.
     */
    public static ThemeInfo loadFromAssets(String skinName, Context context) {
        String infoPath = "theme" + File.separator + skinName + File.separator + "info.ini";
        InputStream istream = null;
        try {
            istream = context.getAssets().open(infoPath);
        } catch (IOException e) {
            return null;
        }

        StreamMapLoader loader = new StreamMapLoader();
        HashMap map;
        try {
            map = loader.parseStream(istream);
        } finally {
            try {
                istream.close();
            } catch (IOException e) {
            }
        }
        ThemeInfo themeInfo = (ThemeInfo) new OldFormatThemeInfoParser().onParsed((HashMap) map.get("THEME_INFO"), null);
        return themeInfo;
    }

    /**
     * Only the screen size, resourcePath and layoutFiles reach SkinFactory; the other fields take
     * no part.
     */
    public KeyboardSkin createKeyboardSkin(int screenWidth, int screenHeight) {
        return SkinFactory.computeSkin(screenWidth, screenHeight, resourcePath, layoutFiles);
    }

    /**
     * The match ignores case, so "android" also qualifies; a null platform does not.
     */
    public boolean isAndroidPlatform() {
        if (platform == null) {
            return false;
        }
        
        return (platform.equalsIgnoreCase("Android"));
    }

    public static final int CAT_MIDDLE = 0;
    public static final int CAT_LOW = -1;
    public static final int CAT_HIGH = 1;

    /**
     * Scales from 0 up to but excluding 10 count as middle, negatives as low and everything else
     * as high: 9.5 gives 0, 10 gives 1, -0.5 gives -1, and NaN fails both comparisons, so it also
     * gives 1.
     */
    public int getScaleCategory() {
        if (scale >= 0 && scale < 10) {
            return CAT_MIDDLE;
        } else if (scale < 0) {
            return CAT_LOW;
        } else {
            return CAT_HIGH;
        }
    }

    /**
     * replaceOutdatedTheme deletes a stored archive for which this returns true.
     */
    public final boolean isIncomplete() {
        return platform == null || themeName == null
                || assetPath == null || resourcePath == null;
    }

    /**
     * Only legacy themes below version 7.0 qualify: 6.9 does, 7.0 does not.
     */
    public boolean needsCompatMode() {
        return isLegacy && version < 7.0f;
    }

    /**
     * All three conditions must hold: a legacy 7.1 theme at scale 0.8 qualifies, the same theme at
     * scale 1.0 does not.
     */
    public boolean needsLegacyFix() {
        return scale < 1.0f && isLegacy && version < 7.19f;
    }
}

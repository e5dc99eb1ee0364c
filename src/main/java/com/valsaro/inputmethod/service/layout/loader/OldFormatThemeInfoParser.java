/*
 * Turns the fields of an older-format info.ini into a ThemeInfo; prepare creates the object,
 * putField maps each recognised name onto it and build returns it.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 解析皮肤 info.ini 中的基础信息
 */
public final class OldFormatThemeInfoParser extends ParserBase {
    private ThemeInfo themeInfo;

    @Override
    public final void prepare() {
        themeInfo = new ThemeInfo();
    }

    @Override
    public final boolean putField(String name, String value) {
        // Names match ignoring case; unknown names are ignored, and a repeated name overwrites the
        // earlier value.
        if (name.equalsIgnoreCase("Platform")) {
            themeInfo.platform = value;
        } else if (name.equalsIgnoreCase("Author")) {
            themeInfo.author = value;
        } else if (name.equalsIgnoreCase("Name")) {
            themeInfo.themeName = value;
        } else if (name.equalsIgnoreCase("Version")) {
            // Version and Protocol_Version both go through NumberUtils.parseFloat; the latter is
            // stored in scale.
            themeInfo.version = NumberUtils.parseFloat(value);
        } else if (name.equalsIgnoreCase("Protocol_Version")) {
            themeInfo.scale = NumberUtils.parseFloat(value);
        } else if (name.equalsIgnoreCase("Preview_Image")) {
            themeInfo.assetPath = value;
        } else if (name.equalsIgnoreCase("Resolution")) {
            // Resolution is split on commas with StringUtil.splitEscaped into layoutFiles.
            themeInfo.layoutFiles = StringUtil.splitEscaped(value, ',');
        } else if (name.equalsIgnoreCase("Tone")) {
            // Tone goes into layoutType as an integer.
            themeInfo.layoutType = ConfigValueParser.parseInt(value);
        } else if (name.equalsIgnoreCase("ID")) {
            themeInfo.themeId = value;
        } else if (name.equalsIgnoreCase("THEME_ALPHA")) {
            // THEME_ALPHA is taken here as a plain integer, with no percent form.
            themeInfo.alpha = ConfigValueParser.parseInt(value);
        } else if (name.equalsIgnoreCase("DESCRIPTION")) {
            themeInfo.iconPath = value;
        } else if (name.equalsIgnoreCase("THEME_FROM")) {
            themeInfo.colorIndex = ConfigValueParser.parseInt(value);
        } else if (name.equalsIgnoreCase("DEFAULT_OFFSET_SUPPORT")) {
            // isCustom is true only when the value parses to 1.
            themeInfo.isCustom = ConfigValueParser.parseInt(value) == 1;
        }
        return true;
    }

    @Override
    public final Object build() {
        return themeInfo;
    }
}

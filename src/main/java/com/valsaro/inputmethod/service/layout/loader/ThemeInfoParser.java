/*
 * Turns the fields of theme_info.ini into a ThemeInfo; prepare creates it, putField maps each
 * recognised name onto it ignoring case, and build returns it.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.config.ThemeInfo;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 解析皮肤的基础信息
 */
public final class ThemeInfoParser extends ParserBase {
    private ThemeInfo themeInfo;

    @Override
    public final void prepare() {
        themeInfo = new ThemeInfo();
    }

    @Override
    public final boolean putField(final String name, final String value) {
        // Unknown names are ignored, and true is returned for every field.
        if (name.equalsIgnoreCase("Platform")) {
            themeInfo.platform = value;
        } else if (name.equalsIgnoreCase("Name")) {
            themeInfo.themeName = value;
        } else if (name.equalsIgnoreCase("Author")) {
            themeInfo.author = value;
        } else if (name.equalsIgnoreCase("Version")) {
            themeInfo.version = NumberUtils.parseFloat(value);
        } else if (name.equalsIgnoreCase("Resolution")) {
            // Resolution is split on commas with StringUtil.splitEscaped into layoutFiles.
            themeInfo.layoutFiles = StringUtil.splitEscaped(value, ',');
        } else if (name.equalsIgnoreCase("ID")) {
            themeInfo.themeId = value;
        } else if (name.equalsIgnoreCase("THEME_ALPHA")) {
            // Alpha defaults to 255 when the value is null or just "%". A value with a trailing
            // percent is scaled by 255/100 with integer division, so "50%" gives 50 * 255 / 100 =
            // 127. A plain number such as "200" is stored as is.
            int alpha = 255;
            if (value != null) {
                if (value.endsWith("%")) {
                    final int len = value.length();
                    if (len > 1) {
                        final String str = value.substring(0, len - 1);
                        // Multiplying before dividing keeps small percentages: "1%" gives 255 /
                        // 100 = 2 rather than 0.
                        alpha = ConfigValueParser.parseInt(str) * 255 / 100;
                    }
                } else {
                    alpha = ConfigValueParser.parseInt(value);
                }
            }
            themeInfo.alpha = alpha;
        } else if (name.equalsIgnoreCase("DESCRIPTION")) {
            themeInfo.iconPath = value;
        } else if (name.equalsIgnoreCase("Default_Res")) {
            themeInfo.resourcePath = value;
        } else if (name.equalsIgnoreCase("LAYOUT_SUPPORT")) {
            // isLegacy is true only when LAYOUT_SUPPORT parses to 1.
            themeInfo.isLegacy = (ConfigValueParser.parseInt(value) == 1) ? true : false;
        } else if (name.equalsIgnoreCase("THEME_FROM")) {
            themeInfo.colorIndex = ConfigValueParser.parseInt(value);
        }
        return true;
    }

    @Override
    public final Object build() {
        return themeInfo;
    }

}

/*
 * Assembles an ElementStyle for a keyboard theme from name/value pairs. List keys (LAYOUT,
 * KEYBOARD, AREA_SET, KEY_SET) take comma-separated names, resolve each through
 * provider.handleError and store the hits in maps keyed by that name. BALLOON and COMPOSING keep
 * only the first name that resolves. Color, ratio and flag keys are parsed directly. prepare must
 * run before putField, since it creates the ElementStyle that build returns.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.DefaultRule;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyRule;
import com.valsaro.inputmethod.service.config.ShadowRule;
import com.valsaro.inputmethod.service.config.StyleBuilder;
import com.valsaro.inputmethod.service.layout.data.HitAreaStyle;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

import java.util.HashMap;

/**
 * 键盘皮肤标签的解析
 */
public final class KeyboardThemeParser extends ProviderParser {
    ElementStyle layout;

    @Override
    public final void prepare() {
        layout = new ElementStyle();
    }

    /**
     * 从皮肤配置读入相应的内容标签
     *
     * @param name  标签名称
     * @param value  标签值
     */
    @Override
    public final boolean putField(final String name, final String value) {
        // Each map is created only when its first name resolves, so it stays null if none does; a
        // repeated name overwrites its earlier entry.
        if (name.equalsIgnoreCase("LAYOUT")) {
            final String[] layouts = ConfigValueParser.split(value, ',');
            // A null or empty split result leaves the maps untouched.
            if (layouts != null && layouts.length > 0) {
                for (int i = 0; i < layouts.length; ++i) {
                    // Names whose handleError result is null are skipped without failing the line;
                    // for example, LAYOUT=a,b with only b resolving stores just b.
                    final Object areaStyle = provider.handleError(31, layouts[i]);
                    if (areaStyle != null) {
                        if (layout.elements == null) {
                            layout.elements = new HashMap<>();
                        }
                        layout.elements.put(layouts[i], (HitAreaStyle) areaStyle);
                    }
                }
            }
        } else if (name.equalsIgnoreCase("KEYBOARD")) {
            final String[] keyboards = ConfigValueParser.split(value, ',');
            if (keyboards != null && keyboards.length > 0) {
                for (int i = 0; i < keyboards.length; ++i) {
                    // Same pattern as LAYOUT, filling rules with BaseRule values.
                    final Object baseRule = provider.handleError(17, keyboards[i]);
                    if (baseRule != null) {
                        if (layout.rules == null) {
                            layout.rules = new HashMap<>();
                        }
                        layout.rules.put(keyboards[i], (BaseRule) baseRule);
                    }
                }
            }
        } else if (name.equalsIgnoreCase("BALLOON")) {
            final String[] balloon = ConfigValueParser.split(value, ',');
            if (balloon != null && balloon.length > 0) {
                for (int i = 0; i < balloon.length; ++i) {
                    // Returning on the first hit means that for BALLOON=x,y with both resolving,
                    // fallback comes from x and y is never looked at; with none resolving,
                    // fallback keeps its old value.
                    final Object balloonStyle = provider.handleError(36, balloon[i]);
                    if (balloonStyle != null) {
                        layout.fallback = (DefaultRule) balloonStyle;
                        return true;
                    }
                }
            }
        } else if (name.equalsIgnoreCase("COMPOSING")) {
            final String[] composings = ConfigValueParser.split(value, ',');
            if (composings != null && composings.length > 0) {
                for (int i = 0; i < composings.length; ++i) {
                    // Same first-hit rule as BALLOON, for the shadow rule.
                    final Object shadowRule = provider.handleError(20, composings[i]);
                    if (shadowRule != null) {
                        layout.shadow = (ShadowRule) shadowRule;
                        return true;
                    }
                }
            }
        } else if (name.equalsIgnoreCase("AREA_SET")) {
            final String[] areaset = ConfigValueParser.split(value, ',');
            if (areaset != null && areaset.length > 0) {
                for (int i = 0; i < areaset.length; ++i) {
                    // Resolved names become KeyRule entries in templates.
                    final Object styleOfKey = provider.handleError(18, areaset[i]);
                    if (styleOfKey != null) {
                        if (layout.templates == null) {
                            layout.templates = new HashMap<>();
                        }
                        layout.templates.put(areaset[i], (KeyRule) styleOfKey);
                    }
                }
            }
        } else if (name.equalsIgnoreCase("KEY_SET")) {
            final String[] keyset = ConfigValueParser.split(value, ',');
            if (keyset != null && keyset.length > 0) {
                for (int i = 0; i < keyset.length; ++i) {
                    // Resolved names become StyleBuilder entries in states.
                    final Object styleOfButton = provider.handleError(22, keyset[i]);
                    if (styleOfButton != null) {
                        if (layout.states == null) {
                            layout.states = new HashMap<>();
                        }
                        layout.states.put(keyset[i], (StyleBuilder) styleOfButton);
                    }
                }
            }
        } else if (name.equalsIgnoreCase("THEME_COLOR")) {
            // The three color keys go through ConfigValueParser.parseSize into startColor,
            // endColor and borderColor.
            layout.startColor = ConfigValueParser.parseSize(value);
        } else if (name.equalsIgnoreCase("THEME_FORE_COLOR_NEW")) {
            layout.endColor = ConfigValueParser.parseSize(value);
        } else if (name.equalsIgnoreCase("THEME_FORE_PRESS_COLOR")) {
            layout.borderColor = ConfigValueParser.parseSize(value);
        } else if (name.equalsIgnoreCase("TEXT_SIZE_RATIO")) {
            // Float.parseFloat throws NumberFormatException on malformed text and
            // NullPointerException on null, and either escapes putField.
            layout.scale = Float.parseFloat(value);
        } else if (name.equalsIgnoreCase("KEYBOADR_LETTER_CAPITAL")) {
            // enabled is true only when the value parses to exactly 1; 0, 2 or any other result
            // gives false.
            layout.enabled = (ConfigValueParser.parseInt(value) == 1) ? true : false;
        }
        // Unlisted names are ignored, and every path returns true.
        return true;
    }

    @Override
    public final Object build() {
        return layout;
    }
}

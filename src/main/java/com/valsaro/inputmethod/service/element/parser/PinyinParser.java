/*
 * Collects pinyin display settings into a PlaceholderTheme: prepare creates it, putField fills its
 * scale and lowercase flag, and other names go to BaseStyleParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.config.PlaceholderTheme;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public final class PinyinParser extends BaseStyleParser {

    @Override
    public final void prepare() {
        style = new PlaceholderTheme();
    }

    @Override
    public final boolean putField(String name, String value) {
        // Names match case-insensitively; the flag is set only when the value parses to exactly 1,
        // so "0" or "2" set it false.
        if (name.equalsIgnoreCase("TEXT_SIZE_RATIO")) {
            ((PlaceholderTheme) style).scale = Float.parseFloat(value);

        } else if (name.equalsIgnoreCase("PINYIN_LETTER_LOWERCASE")) {
            ((PlaceholderTheme) style).enabled = ConfigValueParser.parseInt(value) == 1;

        } else {
            return super.putField(name, value);
        }

        return true;
    }
}

/*
 * Fills a PlainTextElement from text style fields (font name, size, color, text and alignment),
 * passing unmatched names on to BaseStyleParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.PlainTextElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public class TextParser extends BaseStyleParser {

    @Override
    public void prepare() {
        style = new PlainTextElement();
    }

    @Override
    public boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("Font")) {
            ((PlainTextElement) style).setFontName(value);

        } else if (name.equalsIgnoreCase("Font_Size")) {
            // Integer.valueOf throws NumberFormatException for a non-integer size such as "12.5".
            int size = Integer.valueOf(value);
            ((PlainTextElement) style).setTextSize(size);

        } else if (name.equalsIgnoreCase("NM_Color")) {
            int color = ConfigValueParser.parseColor(value);
            ((PlainTextElement) style).setTextColor(color);

        } else if (name.equalsIgnoreCase("Text")) {
            // Only text holding a literal backslash-u sequence goes through unescapeUnicode; other
            // text is stored as given.
            if (value.contains("\\u")) {
                value = ConfigValueParser.unescapeUnicode(value);
            }

            ((PlainTextElement) style).setText(value);

        } else if (name.equalsIgnoreCase("Text_Align")) {
            ((PlainTextElement) style).setAlign(ConfigValueParser.parseInt(value));

        } else {
            // Returns the superclass's answer for unknown names, and true for the five names
            // handled here.
            return super.putField(name, value);
        }

        return true;
    }
}

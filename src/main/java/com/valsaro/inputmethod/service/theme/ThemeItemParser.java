/*
 * Parses one theme section of the manifest into a ThemeEntry. prepare starts a fresh entry,
 * putField fills it from each title and body pair, and build returns it. prepare must run before
 * putField, because entry is null until then.
 */
package com.valsaro.inputmethod.service.theme;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.config.ThemeEntry;

public final class ThemeItemParser extends ParserBase {
    private ThemeEntry entry;

    public ThemeItemParser() {
    }

    @Override
    public final void prepare() {
        this.entry = new ThemeEntry();
    }

    @Override
    public final boolean putField(String title, String body) {
        if (title.equalsIgnoreCase("ID")) {
            this.entry.name = body;
        } else if (title.equalsIgnoreCase("Version")) {
            this.entry.weight = NumberUtils.parseFloat(body);
        } else if (title.equalsIgnoreCase("Default")) {
            // Default counts as true only when its body parses to exactly 1.
            this.entry.isDefault = ConfigValueParser.parseInt(body) == 1;
        } else if (title.equalsIgnoreCase("Path")) {
            this.entry.path = body;
        }
        // Titles are matched without regard to case, unknown titles are ignored, and parsing
        // always continues.
        return true;
    }

    @Override
    public final Object build() {
        return this.entry;
    }
}

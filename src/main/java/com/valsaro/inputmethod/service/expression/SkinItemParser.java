/*
 * Fills one EmojiPack.Item from key/value fields. prepare starts a fresh item, putField matches
 * DIR, NAME, SUPPORT and SUPPORT_VERSION_MIN case-insensitively, and build returns the item.
 */
package com.valsaro.inputmethod.service.expression;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;

public final class SkinItemParser extends ParserBase {
    private EmojiPack.Item entry;

    public SkinItemParser() {
        super();
    }

    @Override
    public final void prepare() {
        this.entry = new EmojiPack.Item();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("DIR")) {
            this.entry.dir = value;
            return true;
        }

        if (name.equalsIgnoreCase("NAME")) {
            this.entry.name = value;
            return true;
        }

        if (name.equalsIgnoreCase("SUPPORT")) {
            this.entry.support = value;
            return true;
        }

        if (name.equalsIgnoreCase("SUPPORT_VERSION_MIN")) {
            // Only the minimum supported version is converted to a number; the other three keys
            // are stored as raw strings.
            this.entry.version = NumberUtils.parseInt(value);
            return true;
        }

        // Returning false reports an unrecognised key, and the item is left unchanged.
        return false;
    }

    @Override
    public final Object build() {
        return this.entry;
    }
}

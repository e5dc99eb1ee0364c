/*
 * Reads an Offset line as an integer pair; build returns it, or null if no valid pair was seen
 * since prepare.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 偏移配置的解析
 */
public final class OffsetArrayParser extends ParserBase<int[]> {
    int[] offset = null;

    @Override
    public final void prepare() {
        offset = null;
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("Offset")) {
            final int[] vs = ConfigValueParser.splitInts(value, ",");
            // Only exactly two values are taken: "4,-3" gives {4, -3}, while "1,2,3" or an
            // unparsable value keeps the previous offset.
            if (vs != null && vs.length == 2) {
                offset = vs;
            }
        }
        return true;
    }

    @Override
    public final int[] build() {
        return offset;
    }

}

/*
 * Reads a background entry into an ElementTag, taking both colors through parseSize and the image
 * name as its label; build returns that tag.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public final class BackgroundParser extends ParserBase {

    /**
     * Replaced by each prepare, so putField needs prepare to have run first.
     */
    private ElementTag background;

    @Override
    public final void prepare() {
        background = new ElementTag();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("BG_COLOR")) {
            background.rawState = ConfigValueParser.parseSize(value);

        } else if (name.equalsIgnoreCase("IMAGE")) {
            background.setLabel(value);

        } else if (name.equalsIgnoreCase("TEXT_COLOR")) {
            background.rawId = ConfigValueParser.parseSize(value);
        }

        // Returns false for every name, whether it was stored or not.
        return false;
    }

    @Override
    public final Object build() {
        return background;
    }
}

/*
 * Builds a DefaultRule whose defaultValue comes from IMAGE_COLOR, parsed with
 * ConfigValueParser.parseSize; other names go to BaseStyleParser.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.inputmethod.service.config.DefaultRule;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 图片取色的配置解析
 */
public final class ImageColorParser extends BaseStyleParser {
    @Override
    public final void prepare() {
        // build is inherited and returns this object through getStyle.
        style = new DefaultRule();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("IMAGE_COLOR")) {
            ((DefaultRule) style).defaultValue = ConfigValueParser.parseSize(value);
            return true;
        } else {
            return super.putField(name, value);
        }
    }
}

/*
 * Fills a TripleValues with three ElementTags read from VALID, FIXED and INVALID; prepare creates
 * it and build returns it.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.TripleValues;
import com.valsaro.inputmethod.service.element.ElementTag;

/**
 * 解析按键的三个激活状态有效无效的描述
 */
public final class ValidStateParser extends ProviderParser {
    private TripleValues style;

    @Override
    public final void prepare() {
        style = new TripleValues();
    }

    @Override
    public final boolean putField(String name, String value) {
        // Slots follow the names, not the check order: VALID goes to first, FIXED to second and
        // INVALID to third.
        if (name.equalsIgnoreCase("VALID")) {
            // Each value is resolved with provider.handleError and cast to ElementTag; a null
            // result keeps the slot as it was.
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.first = tag;
            }
        } else if (name.equalsIgnoreCase("INVALID")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.third = tag;
            }
        } else if (name.equalsIgnoreCase("FIXED")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.second = tag;
            }
        }
        return true;
    }

    @Override
    public final Object build() {
        return style;
    }

}

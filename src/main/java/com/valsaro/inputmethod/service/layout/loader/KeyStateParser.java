/*
 * Collects two FiveValues sets into a StyleBuilder: FORE_STATE fills base and BACK_STATE fills
 * overlay.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.FiveValues;
import com.valsaro.inputmethod.service.config.StyleBuilder;

/**
 * 按键的状态的解析器
 */
public final class KeyStateParser extends ProviderParser {
    StyleBuilder style;

    @Override
    public final void prepare() {
        style = new StyleBuilder();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("FORE_STATE")) {
            // Each value is resolved through provider.handleError and cast to FiveValues; a null
            // result keeps the earlier set, so a later valid line overrides it and a failed one
            // doesn't erase it.
            final FiveValues states = (FiveValues) provider.handleError(21, value);
            if (states != null) {
                style.base = states;
            }
        } else if (name.equalsIgnoreCase("BACK_STATE")) {
            final FiveValues states = (FiveValues) provider.handleError(21, value);
            if (states != null) {
                style.overlay = states;
            }
        }
        return true;
    }

    @Override
    public final Object build() {
        return style;
    }

}

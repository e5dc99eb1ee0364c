/*
 * Builds a ShadowRule: FORE_STATE supplies its layers, and every other name falls through to
 * BaseStyleParser for the STYLE and Type fields.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.ShadowRule;
import com.valsaro.inputmethod.service.config.TripleValues;

/**
 * 前景的解析器
 */
public final class ForeStateParser extends BaseStyleParser {

    @Override
    public final void prepare() {
        // style must be a ShadowRule for the casts in putField, build and getStyle to hold.
        style = new ShadowRule();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("FORE_STATE")) {
            // The value is resolved with provider.handleError as a TripleValues; a null result
            // keeps the earlier layers.
            final TripleValues states = (TripleValues) provider.handleError(19, value);
            if (states != null) {
                ((ShadowRule) style).layers = states;
            }
            return true;
        } else {
            return super.putField(name, value);
        }
    }

    @Override
    public final Object build() {
        return ((ShadowRule) style);
    }

    @Override
    protected final BaseRule getStyle() {
        return (ShadowRule) style;
    }
}

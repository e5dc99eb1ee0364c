/*
 * Fills a FiveValues with one ElementTag per key state read from name/value pairs; prepare starts
 * a fresh object and build returns it.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.FiveValues;
import com.valsaro.inputmethod.service.element.ElementTag;

/**
 * 解析按键的五个激活状态的描述
 */
public final class ButtonStateParser extends ProviderParser {
    FiveValues style;

    @Override
    public final void prepare() {
        style = new FiveValues();
    }

    @Override
    public final boolean putField(String name, String value) {
        // Each state name, matched ignoring case, goes to a fixed slot: NORMAL to start, PRESSED
        // to end, SELECTED to middle, FOCUSED to outer and DISABLED to inner.
        if (name.equalsIgnoreCase("NORMAL")) {
            // The value is passed to provider.handleError and the result is cast to ElementTag; a
            // null result keeps the slot's previous content.
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.start = tag;
            }
        } else if (name.equalsIgnoreCase("PRESSED")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.end = tag;
            }
        } else if (name.equalsIgnoreCase("SELECTED")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.middle = tag;
            }
        } else if (name.equalsIgnoreCase("FOCUSED")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.outer = tag;
            }
        } else if (name.equalsIgnoreCase("DISABLED")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.inner = tag;
            }
        }
        // Unknown names are ignored, and true is returned for every field.
        return true;
    }

    @Override
    public final Object build() {
        return style;
    }

}

/*
 * Builds a KeyRule, a BaseRule subtype, so the inherited STYLE and Type handling fills its base
 * part while this class adds three tag slots; build and getStyle return the same object.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.KeyRule;
import com.valsaro.inputmethod.service.element.ElementTag;

/**
 * 渐变修饰的解析器
 */
public final class FadeStyleParser extends BaseStyleParser {
    @Override
    public final void prepare() {
        // Replacing the base prepare means style holds a KeyRule, which the casts below rely on.
        style = new KeyRule();
    }

    @Override
    public final boolean putField(String name, String value) {
        // UP_FADE_STYLE goes to top, DOWN_FADE_STYLE to bottom and SEPARATOR_STYLE to value; a
        // null tag from handleError leaves the slot unchanged.
        if (name.equalsIgnoreCase("UP_FADE_STYLE")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                ((KeyRule) style).top = tag;
            }
        } else if (name.equalsIgnoreCase("DOWN_FADE_STYLE")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                ((KeyRule) style).bottom = tag;
            }
        } else if (name.equalsIgnoreCase("SEPARATOR_STYLE")) {
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                ((KeyRule) style).value = tag;
            }
        } else {
            return super.putField(name, value);
        }
        return true;
    }

    @Override
    public final Object build() {
        return ((KeyRule) style);
    }

    @Override
    protected final BaseRule getStyle() {
        return (KeyRule) style;
    }
}

/*
 * Fills a BaseRule from name/value pairs: prepare creates it, putField sets fields, and build
 * returns it via getStyle. Subclasses create a BaseRule subtype in prepare and pass names they
 * don't handle here, so STYLE and Type apply to each of them.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 基本修饰的解析器
 */
public class BaseStyleParser extends ProviderParser {
    protected BaseRule style;

    @Override
    public void prepare() {
        style = new BaseRule();
    }

    @Override
    public boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("STYLE")) {
            // A null result from handleError leaves the base untouched.
            final ElementTag tag = (ElementTag) provider.handleError(23, value);
            if (tag != null) {
                style.setBase(tag);
            }
        } else if (name.equalsIgnoreCase("Type")) {
            style.setSpacing(ConfigValueParser.parseInt(value));
        }
        return true;
    }

    @Override
    public Object build() {
        return getStyle();
    }

    protected BaseRule getStyle() {
        return style;
    }
}

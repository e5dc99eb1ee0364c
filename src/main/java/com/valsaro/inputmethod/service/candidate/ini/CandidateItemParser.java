/*
 * Builds one CandidateItem from key/value fields. prepare creates a fresh item, each putField call
 * fills one field matched case-insensitively, and build returns the item. STYLE values are turned
 * into element objects through the provider, so the style element parsers must be registered
 * alongside this parser.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet.CandidateItem;
import com.valsaro.inputmethod.service.element.BaseElement;

/**
 * 候选条数据解析器
 * 
 */
public final class CandidateItemParser extends ProviderParser {

    private CandidateItem item;

    @Override
    public final void prepare() {
        // Replacing the item means build after a new prepare never returns fields set before that
        // prepare.
        item = new CandidateItem();
    }

    @Override
    public final boolean putField(String var, String value) {
        if (var.equalsIgnoreCase("KEYCODE")) {
            item.keyCode = NumberUtils.parseInt(value);
        } else if (var.equalsIgnoreCase("TYPE")) {
            item.itemType = NumberUtils.parseInt(value);
        } else if (var.equalsIgnoreCase("PLUGIN_ID")) {
            item.pluginId = value;
        } else if (var.equalsIgnoreCase("NAME")) {
            item.name = value;
        } else if (var.equalsIgnoreCase("DESC")) {
            item.desc = value;
        } else if (var.equalsIgnoreCase("SELECT")) {
            // Only "1" or any case of "true" select the item. Null, "0", "yes" and every other
            // value leave it unselected.
            item.select = value == null ? false : value.equals("1") || value.equalsIgnoreCase("true");
        } else if (var.equalsIgnoreCase("ID")) {
            item.itemId = NumberUtils.parseInt(value);
        } else if (var.equalsIgnoreCase("LONG_PRESS")) {
            item.longCode = NumberUtils.parseInt(value);
        } else if (var.equalsIgnoreCase("STYLE")) {
            // For example "a,b" gives two references, looked up as "STYLEa" and "STYLEb" through
            // the provider with the number 5.
            String[] references = StringUtil.splitEscaped(value, ',');
            if (references != null && references.length > 0) {
                BaseElement[] es = new BaseElement[references.length];
                for (int i = 0; i < references.length; i++) {
                    es[i] = (BaseElement) provider
                            .handleError(5, "STYLE" + references[i]);
                    // A lookup that yields null leaves a null slot in the array; the null check
                    // only guards the setGroupId call.
                    if (es[i] != null) {
                        es[i].setGroupId(2);
                    }
                }
                item.styles = es;
            }
        } else {
            // Any other field name returns false. The names above always return true, even when
            // the value could not be used.
            return false;
        }
        return true;
    }

    @Override
    public final Object build() {
        return item;
    }

}

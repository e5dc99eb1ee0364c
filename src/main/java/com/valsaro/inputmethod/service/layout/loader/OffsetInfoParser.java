/*
 * Collects the Resolution list into a StringList; prepare creates it, putField fills labels and
 * build returns it.
 */
package com.valsaro.inputmethod.service.layout.loader;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.config.StringList;

/**
 * 偏移设置配置的解析器
 */
public final class OffsetInfoParser extends ParserBase {
    private StringList offsetInfo;

    @Override
    public final void prepare() {
        offsetInfo = new StringList();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("Resolution")) {
            // The value is split on commas with StringUtil.splitEscaped; other names are ignored,
            // and a repeated Resolution replaces the labels.
            offsetInfo.labels = StringUtil.splitEscaped(value, ',');
        }
        return true;
    }

    @Override
    public final Object build() {
        return offsetInfo;
    }

}

/*
 * Fills a ResourceConfig from an ini section. RESOLUTION gives the comma-separated resource list
 * and VERSION the version number, both matched case-insensitively.
 */
package com.valsaro.inputmethod.service.candidate.ini;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;

/**
 * 候选条资源配置类解析器
 * 
 */
public final class ResourceConfigParser extends ParserBase {

    private ResourceConfig resource;

    @Override
    public final void prepare() {
        resource = new ResourceConfig();
    }

    @Override
    public final boolean putField(String var, String value) {
        if (var.equalsIgnoreCase("DEFAULT_RES")) {
            // 该字段被接受但不做处理
        } else if (var.equalsIgnoreCase("RESOLUTION")) {
            // Replaces any earlier list; the config's path is never set from the ini.
            resource.resources = StringUtil.splitEscaped(value, ',');
        } else if (var.equalsIgnoreCase("VERSION")) {
            resource.version = NumberUtils.parseInt(value);
        } else {
            // Any other field returns false; DEFAULT_RES returns true even though it changes
            // nothing.
            return false;
        }
        return true;
    }

    @Override
    public final Object build() {
        return resource;
    }

}

/*
 * Fills a LayoutInfo from the info section. Text fields are copied as they are, Version is parsed
 * as a float into scale, and Resolution is split on commas with StringUtil.splitEscaped.
 * LayoutType_Num pulls in that many StyleData entries through provider.handleError with code 8,
 * the code LayoutLoader registers for LayoutItemParser. Unlike the other parsers here, putField
 * returns false for a name it does not know.
 */
package com.valsaro.inputmethod.service.layout.parser;

import android.util.SparseArray;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.config.StringUtil;
import com.valsaro.inputmethod.service.layout.data.LayoutInfo;
import com.valsaro.inputmethod.service.layout.data.StyleData;

public final class LayoutInfoParser extends ProviderParser {
    private LayoutInfo element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new LayoutInfo();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        if (field.equalsIgnoreCase("Author")) {
            this.element.description = value;
        } else if (field.equalsIgnoreCase("Default_Res")) {
            this.element.defaultResolution = value;
        } else if (field.equalsIgnoreCase("Platform")) {
            this.element.name = value;
        } else if (field.equalsIgnoreCase("Version")) {
            this.element.scale = NumberUtils.parseFloat(value);
        } else if (field.equalsIgnoreCase("Resolution")) {
            this.element.resolutions = StringUtil.splitEscaped(value, ',');
        } else {
            if (!field.equalsIgnoreCase("LayoutType_Num")) {
                return false;
            }
            if (this.provider != null) {
                int num = Integer.valueOf(value);
                // Types are numbered from 1, so "3" resolves Layout_Type1 through Layout_Type3,
                // and 0 or less loads nothing. value must be an integer or Integer.valueOf throws.
                for (int i = 1; i < num + 1; i++) {
                    Object style = this.provider.handleError(8, "Layout_Type" + i);
                    if (style != null) {
                        StyleData styleData = (StyleData) style;
                        LayoutInfo layoutInfo = this.element;
                        int styleId = styleData.count;
                        if (layoutInfo.styles == null) {
                            layoutInfo.styles = new SparseArray<>();
                        }
                        // styles is keyed by each StyleData's count, so two types with the same
                        // count leave only the later one.
                        layoutInfo.styles.put(styleId, styleData);
                        // When several types are marked visible, the last one in order sets
                        // currentStyle and minWidth.
                        if (styleData.visible) {
                            this.element.currentStyle = styleData.count;
                            this.element.minWidth = styleData.count;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final Object build() {
        return this.element;
    }
}

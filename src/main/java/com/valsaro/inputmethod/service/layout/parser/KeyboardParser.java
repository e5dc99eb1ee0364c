/*
 * Assembles a keyboard, a GroupLayoutData, from name/value pairs and pulls in its keys and lists
 * by number through provider.handleError. Key_Num_Range resolves "Key"+n with code 4 and adds each
 * PanelData in order through addPanel. List_Num_Range resolves "List"+n with code 3 and appends
 * each KeyDisplayFactory to subLayouts. prepare() must run before putField, and build() returns
 * the instance it filled. Unknown names are ignored and putField returns true.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.layout.data.GroupLayoutData;
import com.valsaro.inputmethod.service.layout.data.KeyDisplayFactory;
import com.valsaro.inputmethod.service.layout.data.PanelData;

import java.util.ArrayList;

public final class KeyboardParser extends ProviderParser {
    private GroupLayoutData element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new GroupLayoutData();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        if (field.equalsIgnoreCase("Rect")) {
            this.element.setPadding(ConfigValueParser.parseRect(value));
        } else if (field.equalsIgnoreCase("Back_Style")) {
            Object shape = this.provider.handleError(5, "Style" + value);
            if (shape != null) {
                BaseElement bgShape = (BaseElement) shape;
                bgShape.setWeight(Integer.valueOf(value).intValue());
                this.element.setStyle(bgShape);
            }
        } else if (field.equalsIgnoreCase("Key_Num_Range")) {
            int[] keyNumRange = ConfigValueParser.splitInts(value, ",");
            // With two or more numbers the range is inclusive and any extra numbers are ignored,
            // so "3,5" adds Key3, Key4 and Key5. If the first number is larger than the second,
            // nothing is added. Keys that resolve to null are skipped and the loop goes on.
            if (keyNumRange != null && keyNumRange.length > 1) {
                for (int i = keyNumRange[0]; i < keyNumRange[1] + 1; i++) {
                    Object key = this.provider.handleError(4, "Key" + i);
                    if (key != null) {
                        this.element.addPanel((PanelData) key);
                    }
                }
            } else if (keyNumRange != null && keyNumRange.length == 1) {
                Object key = this.provider.handleError(4, "Key" + keyNumRange[0]);
                if (key != null) {
                    this.element.addPanel((PanelData) key);
                }
            }
        } else if (field.equalsIgnoreCase("List_Num_Range")) {
            int[] keyListRange = ConfigValueParser.splitInts(value, ",");
            // A null or empty split returns early, before keyListRange[0] is read.
            if (keyListRange == null || keyListRange.length == 0) {
                return true;
            }
            // A single number gives a range of one: "4" makes listEnd 4, so only List4 is looked
            // up.
            int listEnd = keyListRange.length > 1 ? keyListRange[1] : keyListRange[0];
            for (int i = keyListRange[0]; i < listEnd + 1; i++) {
                Object keyList = this.provider.handleError(3, "List" + i);
                if (keyList != null) {
                    KeyDisplayFactory listData = (KeyDisplayFactory) keyList;
                    GroupLayoutData groupLayoutData = this.element;
                    // subLayouts is created only when a list is found, so it stays null if none
                    // resolve.
                    if (groupLayoutData.subLayouts == null) {
                        groupLayoutData.subLayouts = new ArrayList<>();
                    }
                    groupLayoutData.subLayouts.add(listData);
                }
            }
        } else if (field.equalsIgnoreCase("ID")) {
            this.element.setId(ConfigValueParser.parseInt(value));
        } else if (field.equalsIgnoreCase("X_Offset")) {
            this.element.setXOffset(ConfigValueParser.parseInt(value));
        } else if (field.equalsIgnoreCase("Y_Offset")) {
            this.element.setYOffset(ConfigValueParser.parseInt(value));
        }
        return true;
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final Object build() {
        return this.element;
    }
}

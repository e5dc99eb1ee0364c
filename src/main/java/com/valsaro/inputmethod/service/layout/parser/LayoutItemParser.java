/*
 * Fills one StyleData from name/value pairs. ID goes into count and Default into visible, and
 * LayoutInfoParser uses these as the map key and the default marker. Slip_Status_Set ids resolve
 * through provider.handleError with code 9, which LayoutLoader registers for LayoutListParser, and
 * the result is used as an int array. Unknown names are ignored.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.layout.data.StyleData;

public final class LayoutItemParser extends ProviderParser {
    private StyleData element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new StyleData();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        if (field.equalsIgnoreCase("Layout_List")) {
            int[] layoutList = ConfigValueParser.splitInts(value, ",");
            // sizes takes the split result as it is, including null, with no length check.
            this.element.sizes = layoutList;
        } else if (field.equalsIgnoreCase("Preview_Image")) {
            this.element.image = value;
        } else if (field.equalsIgnoreCase("Slip_Status_Set")) {
            if (this.provider != null) {
                int[] colorList = ConfigValueParser.splitInts(value, ",");
                if (colorList != null && colorList.length > 0) {
                    for (int i = 0; i < colorList.length; i++) {
                        // Each id looks up "Slip_Status_Set"+id, and colors is overwritten on
                        // every hit. With "1,2", a set found for 2 replaces the one for 1.
                        Object casters = this.provider.handleError(9, "Slip_Status_Set" + colorList[i]);
                        if (casters != null) {
                            int[] centerCasters = (int[]) casters;
                            this.element.colors = centerCasters;
                        }
                    }
                }
            }
        } else if (field.equalsIgnoreCase("ID")) {
            this.element.count = ConfigValueParser.parseInt(value);
        } else if (field.equalsIgnoreCase("Default")) {
            // Only the exact value 1 marks the type as default; any other number gives false.
            this.element.visible = ConfigValueParser.parseInt(value) == 1;
        } else if (field.equalsIgnoreCase("Name")) {
            this.element.name = value;
        } else if (field.equalsIgnoreCase("DESCRIPTION")) {
            this.element.type = value;
        }
        return true;
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final Object build() {
        return this.element;
    }
}

/*
 * Fills a PopupStyle from name/value pairs. Back_Style and Fore_Style resolve "Style"+value
 * through provider.handleError with code 5, and X_Offset and Y_Offset are parsed as integers. A
 * null provider or a null lookup leaves the style unset, and unknown names are ignored with
 * putField returning true.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.SpacerElement;
import com.valsaro.inputmethod.service.layout.data.PopupStyle;

public final class OffsetStyleParser extends ProviderParser {
    private PopupStyle element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new PopupStyle();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        Object shape;
        if (field.equalsIgnoreCase("Back_Style")) {
            if (this.provider != null && (shape = this.provider.handleError(5, "Style" + value)) != null) {
                BaseElement bgShape = (BaseElement) shape;
                // value must be a decimal integer: "4" loads Style4 with weight 4. Other text
                // throws NumberFormatException once a style is found.
                bgShape.setWeight(Integer.valueOf(value).intValue());
                this.element.setStyle(bgShape);
            }
        } else if (field.equalsIgnoreCase("Fore_Style")) {
            if (this.provider != null) {
                Object foreShape = this.provider.handleError(5, "Style" + value);
                if (foreShape != null) {
                    BaseElement foreStyle = (BaseElement) foreShape;
                    foreStyle.setWeight(Integer.valueOf(value).intValue());
                    // The foreground must be a SpacerElement or the cast throws
                    // ClassCastException. Its weight has already been set by this point.
                    this.element.nextStyle = (SpacerElement) foreStyle;
                }
            }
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

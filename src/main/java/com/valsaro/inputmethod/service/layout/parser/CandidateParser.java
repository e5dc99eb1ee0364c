/*
 * Fills a LayoutSectionData from name/value pairs between prepare(), which makes a fresh one, and
 * build(), which returns it. References to other sections go through provider.handleError. Code 5
 * with "Style"+value gives the background, and code 2 with "Keyboard"+value or "Cand"+value gives
 * the two GroupLayoutData panels. Each lookup is skipped when provider is null, and a null result
 * leaves its field untouched. Plain numbers and rectangles go through ConfigValueParser, and
 * unknown names are ignored with putField still returning true.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.layout.data.GroupLayoutData;
import com.valsaro.inputmethod.service.layout.data.LayoutSectionData;

public final class CandidateParser extends ProviderParser {
    private LayoutSectionData element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new LayoutSectionData();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        if (field.equalsIgnoreCase("Rect")) {
            this.element.setPadding(ConfigValueParser.parseRect(value));
        } else if (field.equalsIgnoreCase("Back_Style")) {
            if (this.provider != null) {
                Object shape = this.provider.handleError(5, "Style" + value);
                if (shape != null) {
                    BaseElement bgShape = (BaseElement) shape;
                    // value must parse as an integer here, or Integer.valueOf throws after the
                    // style has already been found.
                    bgShape.setWeight(Integer.valueOf(value).intValue());
                    this.element.setStyle(bgShape);
                }
            }
        } else if (field.equalsIgnoreCase("Keyboard")) {
            if (this.provider != null) {
                Object keyboard = this.provider.handleError(2, "Keyboard" + value);
                if (keyboard != null) {
                    // Keyboard fills secondaryPanel and Cand fills primaryPanel. Both use code 2,
                    // so only the key prefix tells them apart: value "1" looks up "Keyboard1" in
                    // one case and "Cand1" in the other.
                    this.element.secondaryPanel = (GroupLayoutData) keyboard;
                }
            }
        } else if (field.equalsIgnoreCase("Cand")) {
            if (this.provider != null) {
                Object candidate = this.provider.handleError(2, "Cand" + value);
                if (candidate != null) {
                    this.element.primaryPanel = (GroupLayoutData) candidate;
                }
            }
        } else if (field.equalsIgnoreCase("HCR")) {
            this.element.mode = ConfigValueParser.parseInt(value);
        } else if (field.equalsIgnoreCase("HCR_RECT")) {
            this.element.clipRect = ConfigValueParser.parseRect(value);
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

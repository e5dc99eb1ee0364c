/*
 * Builds a KeyButtonStyle from name/value pairs: prepare() makes a new one, each putField call
 * sets one property matched case-insensitively, and build() returns that same instance. Style
 * fields resolve through provider.handleError with code 5 and the key "Style" + value, then stamp
 * the numeric value onto the element they get back. Unknown names are ignored and still report
 * true, and putField needs prepare() first because element is null until then.
 */
package com.valsaro.inputmethod.service.layout.parser;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.config.ConfigValueParser;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.PlainTextElement;
import com.valsaro.inputmethod.service.layout.data.KeyButtonStyle;

public final class BoxParser extends ProviderParser {
    private KeyButtonStyle element;

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final void prepare() {
        this.element = new KeyButtonStyle();
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final boolean putField(String field, String value) {
        // The lookup only runs when a provider is set, and a null result leaves the style unset.
        // value must be a decimal integer: "12" looks up "Style12" and sets scale 12, while other
        // text throws NumberFormatException once a style is found.
        if (field.equalsIgnoreCase("Back_Style")) {
            if (this.provider != null) {
                Object shape = this.provider.handleError(5, "Style" + value);
                if (shape != null) {
                    ElementNode bgShape = (ElementNode) shape;
                    bgShape.setScale(Integer.valueOf(value).intValue());
                    this.element.setStyle(bgShape);
                }
            }
        } else if (field.equalsIgnoreCase("Fore_Style")) {
            Object foreShape = this.provider.handleError(5, "Style" + value);
            if (foreShape != null) {
                // The style found here must be a PlainTextElement, or the cast throws.
                PlainTextElement foreStyle = (PlainTextElement) foreShape;
                foreStyle.setWeight(Integer.valueOf(value).intValue());
                this.element.preview = foreStyle;
            }
        } else if (field.equalsIgnoreCase("Padding")) {
            this.element.bounds = ConfigValueParser.parseRect(value);
        } else if (field.equalsIgnoreCase("Pos")) {
            // Only exactly two numbers are used: "2,1" gives spanX 2 and spanY 1. A null split or
            // any other count leaves both spans as they were.
            int[] spans = ConfigValueParser.splitInts(value, ",");
            if (spans != null && spans.length == 2) {
                this.element.spanX = spans[0];
                this.element.spanY = spans[1];
            }
        } else if (field.equalsIgnoreCase("Min_Size")) {
            // Same two-number rule as Pos. The first value goes to minWidth and the second to
            // minHeight.
            int[] minSize = ConfigValueParser.splitInts(value, ",");
            if (minSize != null && minSize.length == 2) {
                this.element.minWidth = minSize[0];
                this.element.minHeight = minSize[1];
            }
        }
        return true;
    }

    @Override // com.valsaro.common.parser.base.ProviderParser
    public final Object build() {
        return this.element;
    }
}

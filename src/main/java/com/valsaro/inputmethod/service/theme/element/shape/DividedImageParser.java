/*
 * Adds X_DIVS and Y_DIVS handling on top of ShapeParser for a NinePatchElement, sending other
 * names to ShapeParser.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import com.valsaro.inputmethod.service.element.NinePatchElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public class DividedImageParser extends ShapeParser {

    /**
     * Not final: ScaledImageParser overrides it to supply a different element while keeping these
     * division rules.
     */
    @Override
    public void prepare() {
        shape = new NinePatchElement();
    }

    @Override
    public boolean putField(String name, String value) {
        // Only a pair is used: when splitInts yields 3 and 5, setHorizontalPadding(3, 5) is
        // called, while a null result or any other count is ignored yet still reported as handled.
        if (name.equalsIgnoreCase("X_DIVS")) {
            int[] divs = ConfigValueParser.splitInts(value, ",");
            if (divs != null && divs.length == 2) {
                if (divs[0] != 0 || divs[1] != 0) {
                    ((NinePatchElement) shape).setHorizontalPadding(divs[0], divs[1]);

                } else {
                    // both values are zero, read them as dimensions instead.
                    divs = ConfigValueParser.splitDimensions(value, ",");
                    ((NinePatchElement) shape).setBaseHorizontal(divs[0], divs[1]);
                }
            }

        } else if (name.equalsIgnoreCase("Y_DIVS")) {
            // Same rules as X_DIVS, applied to the vertical setters.
            int[] divs = ConfigValueParser.splitInts(value, ",");
            if (divs != null && divs.length == 2) {
                if (divs[0] != 0 || divs[1] != 0) {
                    ((NinePatchElement) shape).setVerticalPadding(divs[0], divs[1]);

                } else {
                    // both values are zero, read them as dimensions instead.
                    divs = ConfigValueParser.splitDimensions(value, ",");
                    ((NinePatchElement) shape).setBaseVertical(divs[0], divs[1]);
                }
            }

        } else {
            // Unmatched names fall through to SRC and RECT handling.
            return super.putField(name, value);
        }

        return true;
    }

}

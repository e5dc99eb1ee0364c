/*
 * Builds a TiledBitmapElement whose tileCount comes from SCALE_MODE, with divisions, source and
 * bounds read by DividedImageParser and ShapeParser.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import com.valsaro.inputmethod.service.element.TiledBitmapElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public final class ScaledImageParser extends DividedImageParser {

    @Override
    public final void prepare() {
        shape = new TiledBitmapElement();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("SCALE_MODE")) {
            ((TiledBitmapElement) shape).tileCount = ConfigValueParser.parseInt(value);
            // True here, and the superclass answer for every other name.
            return true;

        } else {
            return super.putField(name, value);
        }
    }
}

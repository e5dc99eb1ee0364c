/*
 * Builds a TiledBitmapElement whose tileCount comes from "Scale_Mode", leaving every other field
 * to PaddingScaleParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import com.valsaro.inputmethod.service.element.TiledBitmapElement;

public final class ScaleModeParser extends PaddingScaleParser {

    @Override
    public final void prepare() {
        image = new TiledBitmapElement();
    }

    @Override
    public final boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("Scale_Mode")) {
            ((TiledBitmapElement) image).tileCount = Integer.valueOf(value);

        } else {
            // The superclass result is dropped, so putField reports true for every name.
            super.putField(name, value);
        }

        return true;
    }
}

/*
 * Builds a ShaderElement whose tile mode is chosen by "Tile_Mode", with remaining fields handled
 * by SrcRectParser.
 */
package com.valsaro.inputmethod.service.element.parser;

import android.graphics.Shader;

import com.valsaro.inputmethod.service.element.ShaderElement;

public final class TileModeParser extends SrcRectParser {

    @Override
    public final void prepare() {
        image = new ShaderElement();
    }

    @Override
    public final boolean putField(String name, String value) {
        // The value indexes Shader.TileMode.values(), so "1" selects REPEAT; an index past the end
        // throws ArrayIndexOutOfBoundsException.
        if (name.equalsIgnoreCase("Tile_Mode")) {
            ((ShaderElement) image).tileMode
                    = Shader.TileMode.values()[Integer.valueOf(value)];

        } else {
            super.putField(name, value);
        }

        return true;
    }
}

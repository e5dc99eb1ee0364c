/*
 * Builds a ShaderElement from a shape entry, reading TILE_MODE itself and leaving SRC and RECT to
 * ShapeParser.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import android.graphics.Shader;

import com.valsaro.inputmethod.service.element.ShaderElement;

public final class GradientParser extends ShapeParser {

    @Override
    public final void prepare() {
        shape = new ShaderElement();
    }

    @Override
    public final boolean putField(String name, String value) {
        // TILE_MODE indexes Shader.TileMode.values(): "2" gives MIRROR, and an out-of-range index
        // throws.
        if (name.equalsIgnoreCase("TILE_MODE")) {
            ((ShaderElement) shape).tileMode
                    = Shader.TileMode.values()[Integer.valueOf(value)];
            return true;

        } else {
            return super.putField(name, value);
        }
    }

}

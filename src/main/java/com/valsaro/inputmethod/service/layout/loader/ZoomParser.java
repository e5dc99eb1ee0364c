/*
 * Builds a HitAreaStyle, a BaseRule subtype, adding SHOW_MODE and ZOOM_RECT to the STYLE and Type
 * fields handled by BaseStyleParser.
 */
package com.valsaro.inputmethod.service.layout.loader;

import android.graphics.RectF;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.layout.data.HitAreaStyle;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

/**
 * 提示区的解析器
 */
public final class ZoomParser extends BaseStyleParser {
    @Override
    public final void prepare() {
        style = new HitAreaStyle();
    }

    @Override
    public final boolean putField(String name, String value) {
        // SHOW_MODE is stored as an integer in mode.
        if (name.equalsIgnoreCase("SHOW_MODE")) {
            ((HitAreaStyle) style).mode = ConfigValueParser.parseInt(value);
        } else if (name.equalsIgnoreCase("ZOOM_RECT")) {
            final HitAreaStyle hitAreaStyle = (HitAreaStyle) style;
            float[] rectValues = null;
            // Every token is parsed with Float.parseFloat, so a non-numeric token throws
            // NumberFormatException out of putField.
            final String[] coords = ConfigValueParser.tokenize(value, ",");
            if (coords != null && coords.length > 0) {
                rectValues = new float[coords.length];
                for (int i = 0; i < rectValues.length; ++i) {
                    rectValues[i] = Float.parseFloat(coords[i]);
                }
            }
            // Only exactly four numbers make a rectangle, in RectF order left, top, right, bottom:
            // "0,0,1.5,2" gives RectF(0, 0, 1.5, 2). Any other count sets area to null, replacing
            // an earlier value.
            if (rectValues != null && rectValues.length == 4) {
                hitAreaStyle.area = new RectF(rectValues[0], rectValues[1], rectValues[2], rectValues[3]);
            } else {
                hitAreaStyle.area = null;
            }
        } else {
            return super.putField(name, value);
        }
        return true;
    }

    @Override
    public final Object build() {
        return (HitAreaStyle) style;
    }

    @Override
    protected final BaseRule getStyle() {
        return (HitAreaStyle) style;
    }
}

/*
 * Reads an image's source name and relative bounds into a BitmapElement that build and getShape
 * both return; subclasses swap the element in prepare and add their own names.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import com.valsaro.common.parser.base.ParserBase;
import com.valsaro.inputmethod.service.element.BitmapElement;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

public class ShapeParser extends ParserBase {

    protected BitmapElement shape;

    @Override
    public void prepare() {
        shape = new BitmapElement();
    }

    @Override
    public boolean putField(String name, String value) {
        if (name.equalsIgnoreCase("SRC")) {
            shape.setName(value);

        } else if (name.equalsIgnoreCase("RECT")) {
            // A token "10%p" gives 10 and a token "20" gives 0; a token such as "x%p" makes
            // parseFloat throw NumberFormatException.
            String[] tokens = ConfigValueParser.tokenize(value, ",");
            float[] bounds;
            if (tokens != null && tokens.length > 0) {
                bounds = new float[tokens.length];
                for (int i = 0; i < bounds.length; i++) {
                    String token = tokens[i];
                    // only values with a "%p" suffix are read, others count as zero.
                    bounds[i] = token != null && token.endsWith("%p")
                            ? Float.parseFloat(token.substring(0, token.length() - 2)) : 0.0F;
                }
            } else {
                // With no tokens, setBounds receives null.
                bounds = null;
            }
            shape.setBounds(bounds);
        }

        // Every name, matched or not, is reported as handled.
        return true;
    }

    @Override
    public final Object build() {
        return shape;
    }

    protected final BitmapElement getShape() {
        return shape;
    }

}

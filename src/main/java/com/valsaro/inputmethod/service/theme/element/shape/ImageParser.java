/*
 * Picks a shape parser from a map's IMG_TYPE, lets it read the whole map, and returns the built
 * item tagged with the chosen internal type. parse must run before build, since build reads the
 * parser and type left by the last parse. Parsers are created once per kind and reused; each parse
 * calls prepare first so it starts a new element. putField ignores all names, so this class itself
 * reads only IMG_TYPE, X_DIVS and Y_DIVS.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import android.util.SparseArray;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

import java.util.HashMap;

public final class ImageParser extends ProviderParser {

    /**
     * Keys 2 and 3 hold the gradient and scaled parsers; keys 0 and 1 hold the divided and plain
     * parsers, not internal types 0 and 1.
     */
    private SparseArray<ShapeParser> parserCache
            = new SparseArray<ShapeParser>();

    private ShapeParser shapeParser;
    private ImageSetParser imageSetParser;

    /**
     * Set by parse to one of 0, 2, 3, 4, 6 or 7.
     */
    private int imageType;

    @Override
    public final void prepare() {
        // empty
    }

    @Override
    public final void parse(HashMap config) {
        String imgType = (String) config.get("IMG_TYPE");
        if (imgType != null) {
            // IMG_TYPE 1 becomes 4, 4 becomes 6 and 5 becomes 7; 2 and 3 keep their values, and
            // anything else, or a missing entry, becomes 0.
            imageType = ConfigValueParser.parseInt(imgType);
            if (imageType == 1) {
                imageType = 4;

            } else if (imageType == 2) {
                imageType = 2;

            } else if (imageType == 3) {
                imageType = 3;

            } else if (imageType == 4) {
                imageType = 6;

            } else if (imageType == 5) {
                imageType = 7;

            } else {
                imageType = 0;
            }

        } else {
            imageType = 0;
        }

        if (imageType == 2) {
            shapeParser = parserCache.get(2);
            if (shapeParser == null) {
                shapeParser = new GradientParser();
                parserCache.put(2, shapeParser);
            }

            shapeParser.prepare();
            shapeParser.fillValues(config);
            return;

        } else if (imageType == 3) {
            shapeParser = parserCache.get(3);
            if (shapeParser == null) {
                shapeParser = new ScaledImageParser();
                parserCache.put(3, shapeParser);
            }

            shapeParser.prepare();
            shapeParser.fillValues(config);
            return;

        } else if (imageType == 4) {
            if (imageSetParser == null) {
                imageSetParser = new ImageSetParser();
            }

            imageSetParser.prepare();
            // Set before fillValues because ImageSetParser resolves each IMG_SET name through its
            // provider.
            imageSetParser.setErrorHandler(provider);
            imageSetParser.fillValues(config);
            return;

        } else if (imageType != 0 && imageType != 6 && imageType != 7) {
            return;
        }

        // A plain image, or one with divisions.
        String xDivs = (String) config.get("X_DIVS");
        String yDivs = (String) config.get("Y_DIVS");

        // Either division key alone selects DividedImageParser; with neither, the plain
        // ShapeParser reads only SRC and RECT.
        if (xDivs != null || yDivs != null) {
            shapeParser = parserCache.get(0);
            if (shapeParser == null) {
                shapeParser = new DividedImageParser();
                parserCache.put(0, shapeParser);
            }

        } else {
            shapeParser = parserCache.get(1);
            if (shapeParser == null) {
                shapeParser = new ShapeParser();
                parserCache.put(1, shapeParser);
            }
        }

        shapeParser.prepare();
        shapeParser.fillValues(config);
    }

    @Override
    public final boolean putField(String name, String value) {
        return true;
    }

    @Override
    public final Object build() {
        LayoutItem item = null;

        // A set is returned only for type 4; otherwise the last shape parser's element, or null if
        // parse never chose one.
        if (imageType == 4 && imageSetParser != null) {
            item = imageSetParser.imageSet;

        } else if (shapeParser != null && imageType != 4) {
            item = shapeParser.getShape();
        }

        if (item != null) {
            // Stores the internal type as the width, so IMG_TYPE 4 gives 6.
            item.setWidth(imageType);
        }

        return item;
    }

}

/*
 * Collects the items named in IMG_SET into a CoverElement, resolving each name through the
 * provider's handleError with code 24 and keeping the non-null results in their listed order.
 */
package com.valsaro.inputmethod.service.theme.element.shape;

import com.valsaro.common.parser.base.ProviderParser;
import com.valsaro.inputmethod.service.element.CoverElement;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.config.ConfigValueParser;

import java.util.ArrayList;

public final class ImageSetParser extends ProviderParser {

    /**
     * Package-visible so ImageParser can read the set directly; replaced by each prepare.
     */
    CoverElement imageSet;

    @Override
    public final void prepare() {
        imageSet = new CoverElement();
    }

    @Override
    public final boolean putField(String name, String value) {

        if (name.equalsIgnoreCase("IMG_SET")) {
            String[] items = ConfigValueParser.split(value, ',');
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    // Without a provider no item is resolved, and children stays null.
                    if (provider != null) {
                        LayoutItem item = (LayoutItem) provider.handleError(24, items[i]);

                        if (item != null) {
                            // The list is created on the first resolved item, so a set that
                            // resolves none keeps children null.
                            if (imageSet.children == null) {
                                imageSet.children = new ArrayList<>();
                            }
                            imageSet.children.add(item);
                        }
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final Object build() {
        return imageSet;
    }
}

/*
 * Sets a keyboard layout's default key from the style's "Layout" element: applySubject finds that
 * element and puts the node it builds from the shared pool under id 201. A null style or null
 * layout leaves dst unchanged.
 */
package com.valsaro.inputmethod.service.keyboard.layout;

import com.valsaro.inputmethod.service.config.BaseRule;
import com.valsaro.inputmethod.service.config.ElementStyle;
import com.valsaro.inputmethod.service.config.KeyboardLayout;
import com.valsaro.inputmethod.service.element.LayoutItem;

import java.util.HashMap;

public final class LayoutLoader extends AbstractLayoutLoader {
    @Override
    protected final void applySubject(ElementStyle baseStyle, KeyboardLayout dst, HashMap<String, LayoutItem> pool, float factorX) {
        if (baseStyle == null || dst == null) {
            return;
        }
        // When the style has no Layout element, no default key is put.
        BaseRule ruleLayout = baseStyle.findElement("Layout");
        if (ruleLayout != null) {
            dst.putDefaultKey(201, ruleLayout.buildNode(201, pool));
        }
    }
}

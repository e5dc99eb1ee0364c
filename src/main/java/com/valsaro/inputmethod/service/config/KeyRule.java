/*
 * Extends BaseRule with three more tags and builds an element from bottom the same way
 * BaseRule.buildNode does from base. A label plus a states map gives a reference node. Otherwise a
 * rawState other than 4178531 gives a color element, and if neither holds the result is null.
 */
package com.valsaro.inputmethod.service.config;

import androidx.annotation.Nullable;

import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.element.LayoutItem;

import java.util.HashMap;

public final class KeyRule extends BaseRule {

    @Nullable
    public ElementTag value;
    @Nullable
    public ElementTag top;
    @Nullable
    public ElementTag bottom;

    @Nullable
    public final BaseElement buildBottomNode(int weight, @Nullable HashMap<String, LayoutItem> states) {
        if (bottom == null) return null;

        // 情况1：bottom 是状态引用 → 引用状态系统
        if (bottom.getLabel() != null && states != null) {
            ElementNode node = new ElementNode();
            node.setWeight(weight);
            // A label missing from states leaves the node with a null target, but the node is
            // still returned.
            node.setTarget(states.get(bottom.getLabel()));
            return node;
        }

        // 情况2：bottom 是有效颜色 → 直接作为颜色值
        if (bottom.rawState != 4178531) {
            ColorElement color = new ColorElement(bottom.rawState);
            color.setWeight(weight);
            return color;
        }
        return null;
    }

}

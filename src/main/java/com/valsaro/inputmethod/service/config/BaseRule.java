/*
 * Turns one optional tag into a render element, and also stores a spacing value. buildLine makes a
 * text element colored by the tag's rawId. buildNode makes either a reference node, resolved by
 * the tag's label from a states map, or a color element built from its rawState. Call setBase
 * before the builders, which return null when the tag is absent or its value is 4178531.
 */
package com.valsaro.inputmethod.service.config;

import androidx.annotation.Nullable;

import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.ColorElement;
import com.valsaro.inputmethod.service.element.ElementNode;
import com.valsaro.inputmethod.service.element.ElementTag;
import com.valsaro.inputmethod.service.element.LayoutItem;
import com.valsaro.inputmethod.service.element.PlainTextElement;

import java.util.HashMap;

public class BaseRule {
    @Nullable
    protected ElementTag base;

    protected int spacing;

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public final void setBase(@Nullable ElementTag base) {
        this.base = base;
    }

    @Nullable
    public final PlainTextElement buildLine(int weight) {
        // A rawId of 4178531 counts as unset, so no line is built and the caller gets null.
        if (base != null && base.rawId != 4178531) {
            PlainTextElement span = new PlainTextElement();
            span.setTextColor(base.rawId);
            span.setWeight(weight);
            return span;
        }
        return null;
    }

    @Nullable
    public BaseElement buildNode(int weight, @Nullable HashMap<String, LayoutItem> states) {
        if (base == null) return null;

        // 情况1：base 是状态引用 → 引用状态系统
        if (base.getLabel() != null && states != null) {
            ElementNode node = new ElementNode();
            node.setWeight(weight);
            // A label with no entry in states gives a null target from HashMap.get, and the node
            // is still returned.
            node.setTarget(states.get(base.getLabel()));
            return node;
        }

        // 情况2：base 是颜色常量 → 直接用作颜色
        if (base.rawState != 4178531) {
            ColorElement color = new ColorElement(base.rawState);
            color.setWeight(weight);
            return color;
        }
        return null;
    }
}

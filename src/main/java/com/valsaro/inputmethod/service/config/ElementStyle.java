/*
 * Bundles a style's name, three colors initialized to 4178531, an enabled flag, a scale, a
 * fallback rule, a shadow rule and four maps keyed by name. Each find method looks up one map and
 * returns null when that map is null or lacks the key.
 */
package com.valsaro.inputmethod.service.config;

import com.valsaro.inputmethod.service.layout.data.HitAreaStyle;

import java.util.HashMap;

public final class ElementStyle {
    public String name;

    public int startColor = 4178531;
    public int endColor = 4178531;
    public int borderColor = 4178531;

    public boolean enabled = true;
    public float scale = 1.0f;

    public HashMap<String, BaseRule> rules;

    public DefaultRule fallback;

    public HashMap<String, KeyRule> templates;

    public HashMap<String, StyleBuilder> states;

    // 阴影样式类
    public ShadowRule shadow;

    public HashMap<String, HitAreaStyle> elements;

    public final HitAreaStyle findElement(String name) {
        return elements != null ? elements.get(name) : null;
    }

    public final BaseRule findRule(String name) {
        return rules != null ? rules.get(name) : null;
    }

    public final StyleBuilder findState(String name) {
        return states != null ? states.get(name) : null;
    }

    public final KeyRule findTemplate(String name) {
        return templates != null ? templates.get(name) : null;
    }
}

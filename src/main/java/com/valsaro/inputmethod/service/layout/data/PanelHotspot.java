/*
 * Describes one panel highlight: bounds scaled by px and py, the element drawn there, and its
 * margin lookup keys.
 */
package com.valsaro.inputmethod.service.layout.data;

import android.graphics.Rect;

import com.valsaro.inputmethod.service.element.BaseElement;

public final class PanelHotspot {
    public Rect bounds;
    public BaseElement action;
    public int verticalMargin;
    public int horizontalMargin;
    public int flags;
}

/*
 * Region that tests a point and reports a count and its visibility.
 */
package com.valsaro.inputmethod.input.view.display.listener;

/**
 * 命中区域
 */
public interface HitArea {

    boolean containsPoint(float x, float y);

    int getCount();

    boolean isVisible();
}

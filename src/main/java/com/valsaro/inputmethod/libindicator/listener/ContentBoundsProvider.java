/*
 * Exposes the four edges of a content area, plus the inherited start and stop events.
 */
package com.valsaro.inputmethod.libindicator.listener;

public interface ContentBoundsProvider extends IndicatorLifecycle {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}

/*
 * Point-testable target reporting item start, visible item count, order and visibility.
 */
package com.valsaro.inputmethod.input.view.display.listener;

public interface TouchTarget {
    boolean containsPoint(float x, float y);

    int getItemStart();

    int getVisibleItemCount();

    int getOrder();

    boolean isVisible();
}

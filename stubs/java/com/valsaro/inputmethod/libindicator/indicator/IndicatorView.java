package com.valsaro.inputmethod.libindicator.indicator;

import android.graphics.Rect;

import java.util.List;

/**
 * Stand-in core of the tab indicator library: the mark under the tabs (a View). It gets the
 * bounds of every tab, then follows the pager's scroll.
 */
public interface IndicatorView {

    void setTabBounds(List<Rect> bounds);

    /**
     * @param position       the page at the left of the scroll
     * @param positionOffset 0 on that page, towards 1 as the next page comes in
     */
    void onPageScrolled(int position, float positionOffset);
}

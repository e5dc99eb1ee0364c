/* Stand-in for the core of the tab-indicator library (see IndicatorAdapter): the mark that
 * follows the selected tab as the pages scroll. */
package com.valsaro.inputmethod.libindicator.indicator;

import android.graphics.Rect;

import com.valsaro.inputmethod.libindicator.listener.IndicatorCallback;

import java.util.List;

public interface IndicatorView extends IndicatorCallback {
    /** The tabs' bounds in the navigator, in tab order. */
    void setTabBounds(List<Rect> tabs);
}

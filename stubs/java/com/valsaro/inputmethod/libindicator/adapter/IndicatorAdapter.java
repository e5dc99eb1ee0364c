package com.valsaro.inputmethod.libindicator.adapter;

import android.content.Context;

import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;
import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

/**
 * Stand-in core of the tab indicator library (only its listener interfaces are in the tree):
 * supplies the tab count, one title view per tab (a View that is told when it is selected through
 * IndicatorLifecycle) and the indicator drawn under the tabs.
 */
public abstract class IndicatorAdapter {

    public abstract int getCount();

    public abstract IndicatorLifecycle getTitleView(Context context, int position);

    public abstract IndicatorView getIndicator(Context context);
}

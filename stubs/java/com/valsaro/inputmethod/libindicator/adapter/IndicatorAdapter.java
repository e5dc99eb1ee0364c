/* Stand-in for the core of the tab-indicator library whose listener interfaces are in
 * libindicator/listener (no served artifact has these names): the source of a navigator's tab
 * views and of its indicator. */
package com.valsaro.inputmethod.libindicator.adapter;

import android.content.Context;

import com.valsaro.inputmethod.libindicator.indicator.IndicatorView;
import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

public abstract class IndicatorAdapter {
    public abstract int getCount();

    /** A tab view; it must be an android.view.View. */
    public abstract IndicatorLifecycle getTitleView(Context context, int position);

    public abstract IndicatorView getIndicator(Context context);
}

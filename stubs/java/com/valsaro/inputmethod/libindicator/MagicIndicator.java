/* Stand-in for the core of the tab-indicator library (see IndicatorAdapter): the container that
 * holds a navigator and passes the pager's scrolling on to it. */
package com.valsaro.inputmethod.libindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsaro.inputmethod.libindicator.navigator.MagicNavigator;

public class MagicIndicator extends FrameLayout {
    private MagicNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(MagicNavigator navigator) {
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public MagicNavigator getNavigator() {
        return navigator;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onProgress(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onSelect(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onScroll(state);
        }
    }
}

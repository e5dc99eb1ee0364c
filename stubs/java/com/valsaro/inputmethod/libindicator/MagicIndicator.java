package com.valsaro.inputmethod.libindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsaro.inputmethod.libindicator.navigator.MagicNavigator;

/**
 * Stand-in core of the tab indicator library: the container view of a tab bar. It hosts one
 * navigator and hands it the pager's events (see PageChangeListener).
 */
public class MagicIndicator extends FrameLayout {

    private MagicNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(MagicNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            navigator.onPageSelected(0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}

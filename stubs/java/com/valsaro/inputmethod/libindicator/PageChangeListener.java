package com.valsaro.inputmethod.libindicator;

import android.support.v4.view.ViewPager;

/**
 * Stand-in core of the tab indicator library: keeps a MagicIndicator in step with a ViewPager.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final MagicIndicator indicator;

    public PageChangeListener(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

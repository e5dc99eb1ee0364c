/*
 * Turns page lifecycle callbacks into tab start and end reports on a ViewPagerAnalyzer, for the
 * pager's current item and the callback's page info. Each callback first caches that page info in
 * a field and then runs a prebuilt Runnable that reads it.
 */
package com.valsaro.minebex.analyse;

public class ViewPageListener implements PageLifeCycleListener {
    private final Runnable mPageStart;
    private final Runnable mPageStop;
    private PageInfo cachePageInfo;

    public ViewPageListener(final ViewPagerAnalyzer viewPager) {

        mPageStart = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null pager makes both callbacks do nothing, and exceptions from the pager
                    // are swallowed.
                    if (viewPager != null) {
                        viewPager.reportPageTagStart(viewPager.getCurrentItem(), cachePageInfo);
                    }
                } catch (Exception e) {

                }
            }
        };
        mPageStop = new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewPager != null) {
                        viewPager.reportPageTagEnd(viewPager.getCurrentItem(), cachePageInfo);
                    }
                } catch (Exception e) {

                }
            }
        };
    }

    @Override
    public void onPageStart(final PageInfo pageInfo) {
        // Set before running, since the Runnable reads the field rather than a parameter.
        cachePageInfo = pageInfo;
        mPageStart.run();
    }

    @Override
    public void onPageStop(final PageInfo pageInfo) {
        cachePageInfo = pageInfo;
        mPageStop.run();
    }
};

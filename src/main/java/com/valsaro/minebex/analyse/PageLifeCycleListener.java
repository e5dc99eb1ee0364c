package com.valsaro.minebex.analyse;

/**
 * Told when an analysed page starts and stops being shown.
 */
public interface PageLifeCycleListener {

    void onPageStart(PageInfo pageInfo);

    void onPageStop(PageInfo pageInfo);
}

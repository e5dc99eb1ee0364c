package com.valsaro.minebex.analyse;

/**
 * A fragment that loads its data when first shown and is told when it appears and disappears.
 */
public interface LazyLoadListener {

    void onFirstLoadData();

    void onPageAppear();

    void onPageDisappear();
}

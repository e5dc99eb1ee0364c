package com.valsaro.minebex.analyse.superclass;

/**
 * Gives the page (track data) an adapter item was loaded with.
 */
public interface Item2PageGetter {

    Object item2Page(Object item);
}

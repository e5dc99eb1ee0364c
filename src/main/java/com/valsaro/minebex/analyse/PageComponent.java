package com.valsaro.minebex.analyse;

/**
 * A part of a page (an adapter, a view) that reports with the page's info.
 */
public interface PageComponent {
}

package com.minebex.common.analyse;

/**
 * Implemented by an activity that wants to be kept as the current page of Analytics.
 */
public interface PageCallback {
}

/*
 * Supplies a named header; PullConfig gathers a list of these providers.
 */
package com.handmark.pulltorefresh.library.config;

import com.handmark.pulltorefresh.library.header.BaseHeader;

public interface Provider {
    public String getName();

    public BaseHeader getHeader();
}

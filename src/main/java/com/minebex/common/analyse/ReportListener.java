package com.minebex.common.analyse;

/**
 * Told of every tracked event as "eventType:kv", before it is filtered or stored.
 */
public interface ReportListener {

    void onEventReport(String event);
}

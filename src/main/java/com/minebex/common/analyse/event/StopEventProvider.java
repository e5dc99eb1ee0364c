package com.minebex.common.analyse.event;

/**
 * A page that names the event recorded when the app leaves the foreground from it; null gives
 * sys_stop.
 */
public interface StopEventProvider {

    String stopEventType();
}

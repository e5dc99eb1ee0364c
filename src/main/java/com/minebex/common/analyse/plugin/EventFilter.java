package com.minebex.common.analyse.plugin;

import com.minebex.common.analyse.model.EventRecord;

/**
 * Marks an event as important: an accepted event makes the stored events upload at once.
 */
public interface EventFilter {

    boolean accept(EventRecord event);
}

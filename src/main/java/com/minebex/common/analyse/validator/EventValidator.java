package com.minebex.common.analyse.validator;

import com.minebex.common.analyse.model.EventRecord;

/**
 * An event that any validator does not accept is not stored.
 */
public interface EventValidator {

    boolean accept(EventRecord event);
}

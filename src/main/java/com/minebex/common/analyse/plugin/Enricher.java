package com.minebex.common.analyse.plugin;

import java.util.Map;

/**
 * Adds common fields (device, app, user) to the params of every upload.
 */
public interface Enricher {

    void enrich(Map<String, Object> params);
}

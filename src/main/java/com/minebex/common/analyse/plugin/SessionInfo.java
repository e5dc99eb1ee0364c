package com.minebex.common.analyse.plugin;

/**
 * Session information of the host app, handed to Analytics by its config.
 */
public interface SessionInfo {
}

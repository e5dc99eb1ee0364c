/*
 * Empty marker event posted through EventBus after new configuration is stored.
 */
package com.valsaro.minebex.config;

public final class ConfigUpdatedEvent {

    public ConfigUpdatedEvent() {
    }
}

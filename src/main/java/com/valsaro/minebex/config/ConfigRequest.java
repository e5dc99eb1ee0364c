/*
 * Builds the config API request with a fixed method and "module" parameter; rewriteHost adds or
 * overwrites any further parameter.
 */
package com.valsaro.minebex.config;

import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.network.BaseApiRequest;

public final class ConfigRequest extends BaseApiRequest<String> {
    public ConfigRequest() {
        method = MinebexConfig.appConfigApi;
        params.put("module", MinebexConfig.systemConfigKey);
    }

    public final void rewriteHost(String param, String value) {
        params.put(param, value);
    }
}

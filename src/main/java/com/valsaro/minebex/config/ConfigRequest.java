package com.valsaro.minebex.config;

import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.network.BaseApiRequest;

public final class ConfigRequest extends BaseApiRequest<String> {
    public ConfigRequest() {
        apiMethod = MinebexConfig.appConfigApi;
        // The same key selects the field read from the response.
        encryptParams.put("module", MinebexConfig.systemConfigKey);
    }

    /**
     * Only adds a parameter. It is used to send the stored etag.
     */
    public final void rewriteHost(String param, String value) {
        encryptParams.put(param, value);
    }
}

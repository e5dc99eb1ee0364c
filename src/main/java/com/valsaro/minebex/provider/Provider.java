/*
 * Exposes a name, an id and a payload whose type the caller chooses.
 */
package com.valsaro.minebex.provider;

public interface Provider {
    String getName();
    
    String getId();

    <T> T getPayload();
}

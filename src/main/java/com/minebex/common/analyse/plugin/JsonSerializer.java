package com.minebex.common.analyse.plugin;

/**
 * Turns events and params into JSON, and the JSON into the form that is uploaded.
 */
public interface JsonSerializer {

    String serialize(Object src);

    String encrypt(String data);
}

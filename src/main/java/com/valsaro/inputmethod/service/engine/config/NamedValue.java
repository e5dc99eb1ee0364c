/*
 * Mutable pair of a string key and a string value.
 */
package com.valsaro.inputmethod.service.engine.config;

public final class NamedValue {
    public String key;
    public String value;
}

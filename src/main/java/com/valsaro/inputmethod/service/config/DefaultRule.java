/*
 * Adds one public int field to BaseRule, initialized to 4178531.
 */
package com.valsaro.inputmethod.service.config;

public final class DefaultRule extends BaseRule {
    public int defaultValue = 4178531;
}

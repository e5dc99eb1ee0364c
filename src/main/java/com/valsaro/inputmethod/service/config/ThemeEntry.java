/*
 * Plain data record for one theme, stored by name in ThemeTable's map.
 */
package com.valsaro.inputmethod.service.config;

public final class ThemeEntry {
    public String name;
    public String path;
    public float weight;
    public boolean isDefault;
}

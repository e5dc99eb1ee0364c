package com.valsaro.inputmethod.service.engine.config;

/**
 * Plain holder; fields keep Java defaults until set and are never checked.
 */
public final class DictEntry {
    public String name;
    public String path;
    public int type;
    public int version;
}

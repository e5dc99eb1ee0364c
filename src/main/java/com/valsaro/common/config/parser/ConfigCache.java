/*
 * Holds a map from string keys to ParseResult objects, created empty.
 */
package com.valsaro.common.config.parser;

import com.valsaro.common.parser.model.ParseResult;

import java.util.HashMap;

public final class ConfigCache {
    public HashMap<String, ParseResult> map;

    public ConfigCache(){
        map = new HashMap<String, ParseResult>();
    }
}

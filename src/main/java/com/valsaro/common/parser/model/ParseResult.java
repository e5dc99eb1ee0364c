/*
 * Wraps one file's parsed entries: each entry key maps to that entry's own field-to-value map.
 */
package com.valsaro.common.parser.model;

import java.util.HashMap;

public final class ParseResult {
    public HashMap<String, HashMap<String, String>> fields;
    private boolean empty = false;

    public ParseResult(HashMap<String, HashMap<String, String>> fields) {
        this.fields = fields;
        empty = (fields == null);
    }
}

/*
 * Mutable record of a spell, its best word, a request id and a select position.
 */
package com.valsaro.inputmethod.service.engine.config;

public final class DictEntry {
    public String spell;
    public String bestWord;
    public int requestId;
    public int selectPos;
}

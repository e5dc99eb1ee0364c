/*
 * Mutable pair of a word and an int length; nothing ties the length to the word.
 */
package com.valsaro.inputmethod.service.engine.hcr.model;

public final class WordSegment {
    public int length;
    public String word;
}

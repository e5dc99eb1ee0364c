/*
 * Mutable record of a text, its pinyin and an integer score.
 */
package com.valsaro.inputmethod.service.engine.hcr.model;

public final class HcrTextItem {
    public String pinyin;
    public int score;
    public String text;
}

/*
 * The two composing modes: showing the pinyin strip, or editing it.
 */
package com.valsaro.inputmethod.input.view.display.composing.status;

public enum ComposingStatus {
    SHOW_PINYIN,
    EDIT_PINYIN
}

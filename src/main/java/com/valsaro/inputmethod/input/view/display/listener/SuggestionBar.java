package com.valsaro.inputmethod.input.view.display.listener;

/**
 * A suggestion strip that takes the keyboard's extra data (flags and the candidates) as it
 * changes.
 */
public interface SuggestionBar {
    void setExtra(int flags, Object data);
}

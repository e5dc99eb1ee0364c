/*
 * Single callback the popup fires after each change of composing status.
 */
package com.valsaro.inputmethod.input.view.display.composing.callback;

public interface ComposingCloseListener {
    void onClosed();
}

/*
 * Callbacks for scrolling the composing text to an index and for its closing.
 */
package com.valsaro.inputmethod.input.view.display.composing.callback;

public interface ComposingEventListener {

    void onComposingScroll(int index);

    void onComposingClosed();

}

/*
 * Reads and sets an anchor value, and reads a width value.
 */
package com.valsaro.inputmethod.input.view.display.pinyin.listener;

public interface CursorState {

    public int getAnchor();

    public void setAnchor(int anchor);

    public int getWidth();

}

/*
 * Plain mutable holder for one composing segment: its text, split point and length, and its
 * on-screen box.
 */
package com.valsaro.inputmethod.input.view.display.composing.status;

public final class ComposingSegment {

    public String text;
    public int splitIndex;
    public int length;

    public int left;
    public int width;
    public int top;

    public ComposingSegment() {
    }

}

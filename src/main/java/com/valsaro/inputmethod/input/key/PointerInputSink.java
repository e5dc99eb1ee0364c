/*
 * Callbacks for pointer movement, keyboard layout setup with its dimensions and levels, and
 * tracked pointer actions.
 */
package com.valsaro.inputmethod.input.key;

public interface PointerInputSink {
    void onPointerMove(int cursorPos, int s, int size);

    void initLayout(int totalWidth, int totalHeight, int width, int height, int capacity, int column, int mainLevel, int subLevel);

    boolean onTrackAction(int action, int x, int y);
}

/*
 * Contract for a controller that is started, stopped, enabled and cleared; it takes composing and
 * committed text, a rectangle with input-method dimensions, and a ModeListener.
 */
package com.valsaro.inputmethod.input.mode.control;

public interface ModeController {
    boolean isActive();

    boolean isModeActive(int mode);

    boolean setComposingText(String text);

    boolean commitText(String text);

    void setListener(ModeListener listener);

    void setEnabled(boolean enabled);

    void setLayout(int left, int top, int right, int bottom, int imeWidth, int imeHeight);

    void start();

    void stop();

    void clear();

    void commit();
}

/*
 * Adds the state-changing operations of DefaultInputModeManager to InputModeState: panel
 * switching, staged values with commitPending, mode codes, skin cycling and resets.
 */
package com.valsaro.inputmethod.input.mode;

public interface InputModeController extends InputModeState {

    void popState();

    void switchToMode(int panelMode);

    void setPendingState(int key, int value);

    boolean commitPending();

    boolean setModeCode(int modeCode);

    int cycleSkin();

    void onModeReset(int key);

    void resetMode();

    boolean toggleMode();
    boolean isHiddenMode();
}

/*
 * Read-only view of input mode: keyed states, packed mode code, orientation and flags.
 */
package com.valsaro.inputmethod.input.mode;

public interface InputModeState {

    int getState(int key);

    int getModeCode();

    boolean isLandscape();

    boolean isUnshifted();

    boolean isPendingFlag();

    boolean isNumericMode();

    int getFlags();
}

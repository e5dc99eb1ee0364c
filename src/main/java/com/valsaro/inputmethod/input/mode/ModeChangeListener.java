/*
 * Receives change bit masks from DefaultInputModeManager; onStateUpdated gets only some of them.
 */
package com.valsaro.inputmethod.input.mode;

public interface ModeChangeListener {
    void onModeChanged(int flags);
    void onStateUpdated(int updateMask);
}

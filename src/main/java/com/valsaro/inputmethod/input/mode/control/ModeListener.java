/*
 * Callback told the index of a selected candidate.
 */
package com.valsaro.inputmethod.input.mode.control;

public interface ModeListener {
    void onCandidateSelected(int index);
}

/*
 * Panel contract that reports scale and enabled state and takes one listener for candidate sets.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;

public interface PanelController {
    float getScale();

    boolean isEnabled();

    void setListener(SingleCallback<CandidateSet> listener);
}

package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;

/** Told when a custom candidate-bar edit starts and what it ends with. */
public interface TaskListener {
    void onStart();

    void onResult(CandidateSet result);
}

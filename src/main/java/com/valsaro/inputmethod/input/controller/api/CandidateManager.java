/*
 * Contract for a scored candidate list. Words are added with a score, and results load
 * asynchronously as symbol configurations through a finish callback. Entries are removed or
 * selected by index, and a word can be checked asynchronously through a boolean callback.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

public interface CandidateManager {
    void addCandidate(String word, int score);

    void loadCandidates(FinishCallback<ArrayList<SymbolConfig>> finishCallback);

    int getCount();

    int getIndex();

    boolean isReady();

    boolean isEmpty();

    boolean hasNext();

    void removeCandidate(int index);

    void selectCandidate(int index);

    void verifyWord(String word, SingleCallback<Boolean> singleCallback);
}

/*
 * Result list contract: add words with a swipe score, count them, set the current index, and load
 * results asynchronously as symbol configurations.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

public interface ResultManager {
    void addResult(String word, int logSwipeScore);

    int getResultCount();

    void loadResults(FinishCallback<ArrayList<SymbolConfig>> finishCallback);

    void setIndex(int index);
}

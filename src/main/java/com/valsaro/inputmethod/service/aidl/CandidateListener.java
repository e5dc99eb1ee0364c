package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.symbol.SymbolConfig;
import java.util.ArrayList;

/** Symbol lists merged with the user's recent use. */
public interface CandidateListener {
    void onNamedChanged(String name, int page);

    int getCount();

    void onCountChanged(int count);

    void loadBatch(boolean success, FinishCallback<ArrayList<SymbolConfig>> callback);
}

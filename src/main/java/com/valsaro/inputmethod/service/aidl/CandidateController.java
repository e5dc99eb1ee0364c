package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.symbol.SymbolConfig;

import java.util.ArrayList;

/** Emoticon list loader as the IME and the emoticon screens see it. */
public interface CandidateController {
    int getSize();

    void setIndex(int index);

    int getIndex();

    void setEnabled(boolean enabled);

    boolean isEmpty();

    void setNotifier(Notifier listener);

    void loadBatch(FinishCallback<ArrayList<SymbolConfig>> callback);

    void setNamedIndex(String code, int index);

    void loadNamed(String data, SingleCallback<Boolean> callback);

    void removeAt(int value);

    void removeNamed(String data, SingleCallback<Boolean> callback);
}

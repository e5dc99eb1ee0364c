package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

/** The user's custom symbols: which symbol shows and inputs what. */
public interface CandidateHolder {
    CustomSymbolStore getResult();

    void setCallback(Action callback);

    void update(String symbol, String description, String feedback);

    void refresh();
}

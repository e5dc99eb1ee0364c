package com.valsaro.inputmethod.service.aidl;

import android.os.Message;
import com.valsaro.inputmethod.service.symbol.CustomSymbolStore;

public interface CandidateHolder {
    CustomSymbolStore getResult();

    void setCallback(Action callback);

    void update(String symbol, String description, String feedback);

    void refresh();

    void handleOwnerMessage(Message msg, Object owner);
}

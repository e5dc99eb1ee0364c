package com.valsaro.inputmethod.service.aidl;

import java.util.List;

public interface ListLoader {
    void loadList(FinishCallback<List<String>> callback);

    void remove(String rowId);
}

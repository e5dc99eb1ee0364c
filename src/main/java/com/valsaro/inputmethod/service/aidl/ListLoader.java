package com.valsaro.inputmethod.service.aidl;

import java.util.List;

/** E-mail suffixes for completion. */
public interface ListLoader {
    void loadList(FinishCallback<List<String>> callback);

    void remove(String rowId);
}

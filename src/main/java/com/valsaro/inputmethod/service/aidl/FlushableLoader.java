package com.valsaro.inputmethod.service.aidl;

import android.util.SparseArray;

import com.valsaro.inputmethod.service.menu.config.KeyConfigList;

/** Menu data loader as the IME sees it: menu groups and a reset of its caches. */
public interface FlushableLoader {
    void reset();

    void loadSparse(int type, boolean land, IndexedFinishCallback<SparseArray<KeyConfigList>> callback);
}

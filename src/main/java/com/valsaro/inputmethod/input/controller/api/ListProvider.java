/*
 * Loads key configuration lists for a given type into a sparse array keyed by integer, delivered
 * through an indexed finish callback, and sets an integer mode.
 */
package com.valsaro.inputmethod.input.controller.api;

import android.util.SparseArray;

import com.valsaro.inputmethod.service.aidl.IndexedFinishCallback;
import com.valsaro.inputmethod.service.menu.config.KeyConfigList;

public interface ListProvider {
    void loadSparseData(int type, IndexedFinishCallback<SparseArray<KeyConfigList>> indexedFinishCallback);

    void setMode(int mode);
}

/*
 * Callback that receives the key of a data entry that changed.
 */
package com.valsaro.inputmethod.input.data.callback;

public interface DataChangeListener {
    void onDataChanged(String key);
}

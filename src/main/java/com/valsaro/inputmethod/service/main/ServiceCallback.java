/*
 * Declares one callback that hands on a word, candidate type, version string, input config bundle
 * and update callback.
 */
package com.valsaro.inputmethod.service.main;

import android.os.Bundle;

import com.valsaro.inputmethod.service.assist.update.UpdateCallback;

public interface ServiceCallback {
    void dispatch(String word, int candidateType, String version, Bundle inputConfig, UpdateCallback callback);
}

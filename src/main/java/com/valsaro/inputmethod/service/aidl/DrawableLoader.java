package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

/** Loads a named icon; the result arrives through the callback under the same name. */
public interface DrawableLoader {
    void loadDrawable(String name, boolean land, NamedFinishCallback<TintableDrawable> callback);
}

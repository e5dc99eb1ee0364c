/*
 * A reference-counted service that is initialised once with a context: init ignores every call
 * after the first, so onInit runs a single time per instance.
 */
package com.valsaro.inputmethod.serviceconn;

import android.content.Context;

public abstract class ContextService extends RefCountedService {
    private volatile boolean initialized;

    final void init(Context c) {
        if (initialized) {
            return;
        }
        initialized = true;
        onInit(c);
    }

    protected abstract void onInit(Context c);
}

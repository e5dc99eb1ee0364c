/*
 * A mutable holder bundling a context with a scale value and two preference objects; the
 * constructor sets only the context, and callers set the rest.
 */
package com.valsaro.inputmethod.session;

import android.content.Context;

import com.valsaro.inputmethod.service.ipc.InnerPreferences;
import com.valsaro.inputmethod.service.ipc.UserSettings;

public final class InputState {
    public float scale;
    public InnerPreferences layout;
    public UserSettings engine;
    public Context context;

    public InputState(Context c) {
        this.context = c;
    }
}

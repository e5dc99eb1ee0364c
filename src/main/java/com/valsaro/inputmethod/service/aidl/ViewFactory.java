package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

/** Builds the drawable shown for a key foreground. */
public interface ViewFactory {
    TintableDrawable createView(KeyForegroundDrawable foreground);
}

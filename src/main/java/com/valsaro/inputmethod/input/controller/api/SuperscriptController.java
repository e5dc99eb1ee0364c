/*
 * Per-id visibility check and drawable lookup for key superscripts, implemented by
 * SuperscriptProvider.
 */
package com.valsaro.inputmethod.input.controller.api;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

public interface SuperscriptController {
    boolean isFeatureEnabled(int id);

    TintableDrawable getView(int sourceId);
}

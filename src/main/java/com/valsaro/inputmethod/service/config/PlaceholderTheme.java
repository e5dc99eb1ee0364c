/*
 * A BaseElement whose copy, merge, view-creation and clone overrides all return null, so callers
 * get no copy, merged element, drawable or clone from it; it only holds an enabled flag, false by
 * default, and a scale of 1.0.
 */
package com.valsaro.inputmethod.service.config;

import android.content.Context;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.aidl.ExtendedViewCreator;

public final class PlaceholderTheme extends BaseElement {
    public boolean enabled = false;
    
    public float scale = 1.0f;

    @Override
    public BaseElement copyInstance() {
        return null;
    }

    @Override
    public BaseElement merge(BaseElement element) {
        return null;
    }

    @Override
    public TintableDrawable createView(Context context, ExtendedViewCreator manager,
            boolean downState, boolean gotoTarget, float viewScale) {
        return null;
    }

    @Override
    public Object clone() {
        return null;
    }

}

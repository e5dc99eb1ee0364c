package com.valsaro.inputmethod.service.aidl;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;

/** Creates and caches the drawables of one resource group (skin, custom candidates, plugin, menu). */
public interface ExtendedViewCreator extends PhraseFormatter {
    /** The group id that this creator's resources carry. */
    int getCount();

    TintableDrawable createView(int styleId, int weight, boolean reverse, int groupId);

    void bindView(TintableDrawable view, int styleId, int weight, boolean reverse, int groupId);
}

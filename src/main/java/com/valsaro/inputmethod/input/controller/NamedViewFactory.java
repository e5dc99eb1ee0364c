/*
 * Builds a text key drawable from a fixed label, applying the given foreground style first when it
 * is non-null; the drawable depends only on the text and the style.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.input.view.drawable.KeyForegroundDrawable;
import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.ViewFactory;

final class NamedViewFactory implements ViewFactory {
    NamedViewFactory(FeatureLoader loader, String name) {
        this.loader = loader;
        this.text = name;
    }

    final FeatureLoader loader;
    final String text;

    @Override
    public TintableDrawable createView(KeyForegroundDrawable t) {
        return InputPanelController.createTextDrawable(text, t);
    }
}

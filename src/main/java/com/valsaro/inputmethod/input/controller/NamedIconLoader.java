/*
 * Loads a pressed-state icon from a fixed URL through the panel reached via FeatureLoader. The
 * requested name is only the key reported back, and a null callback makes the load a no-op.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;

final class NamedIconLoader implements DrawableLoader {
    NamedIconLoader(FeatureLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    final FeatureLoader loader;
    final String url;

    @Override
    public void loadDrawable(String name, boolean isLand, NamedFinishCallback<TintableDrawable> callback) {
        loader.panel.loadIcon(name, url, callback);
    }
}

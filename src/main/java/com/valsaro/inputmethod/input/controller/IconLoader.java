/*
 * Loads a task icon on demand. The view supplies the drawable name and a callback, and the load
 * goes to the panel's loadIcon with the URL fixed at construction, so the name only serves as the
 * result key.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.input.view.drawable.TintableDrawable;
import com.valsaro.inputmethod.service.aidl.DrawableLoader;
import com.valsaro.inputmethod.service.aidl.NamedFinishCallback;

final class IconLoader implements DrawableLoader {
    IconLoader(InputPanelController panel, String url) {
        this.panel = panel;
        this.url = url;
    }

    final InputPanelController panel;
    final String url;

    @Override
    public void loadDrawable(String name, boolean isLand,
            NamedFinishCallback<TintableDrawable> callback) {
        panel.loadIcon(name, url, callback);
    }
}

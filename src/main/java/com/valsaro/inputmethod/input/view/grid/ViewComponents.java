/*
 * Holds a selection listener, key action sink, key guard, feature host and screen info as one
 * object.
 */
package com.valsaro.inputmethod.input.view.grid;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.view.controller.KeyGuard;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.SelectionListener;

public final class ViewComponents {

    public SelectionListener viewConfig;
    public KeyActionSink inputHandler;
    public KeyGuard viewState;
    public FeatureHost host;
    private ScreenInfo viewEvent;

    /**
     * Visible only inside this package; assigns all five references in one call.
     */
    final void setComponents(SelectionListener vm, KeyActionSink ih, KeyGuard is, FeatureHost ada, ScreenInfo em) {
        this.viewConfig = vm;
        this.inputHandler = ih;
        this.viewState = is;
        this.host = ada;
        this.viewEvent = em;
    }

}

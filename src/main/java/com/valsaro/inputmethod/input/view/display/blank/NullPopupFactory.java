/*
 * Controller whose popup is a NullPopupView, a window with no content and with empty prepare and
 * dismiss hooks. It goes through the base show path unchanged and builds the view lazily from the
 * fields stored by its own bind.
 */
package com.valsaro.inputmethod.input.view.display.blank;

import android.content.Context;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PanelHost;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.ime.DialogHost;

public final class NullPopupFactory extends BasePopupController {

    public NullPopupFactory(Context context, PopupHost popupHost, int gravity) {
        super(context, popupHost, gravity);
    }

    /**
     * Reads the bound fields, so bind must have run first; the gravity given at construction is
     * passed on unchanged.
     */
    @Override
    public final BasePopupView createPopupView() {
        return new NullPopupView(context, popupHost, textCommitter, candidateManager, keyboardStateHolder,
                inputHost, inputHandler, keyboardLayout, toastHost, gravity);
    }

    /**
     * Works like the base bind except that the KeyActionSink argument is not stored, so
     * keyboardLayoutInfo keeps its previous value.
     */
    @Override
    public final void bind(KeyActionSink keyActionSink, ImeContext textCommitter, PanelHost candidateManager,
                           ScreenInfo keyboardStateHolder, FeatureHost inputHandler, InputModeState inputHost,
                           AssistClient keyboardLayout, DialogHost toastHost) {
        this.inputHandler = inputHandler;
        this.keyboardLayout = keyboardLayout;
        this.keyboardStateHolder = keyboardStateHolder;
        this.inputHost = inputHost;
        this.textCommitter = textCommitter;
        this.candidateManager = candidateManager;
        this.toastHost = toastHost;
    }
}

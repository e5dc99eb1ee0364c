/*
 * Supplies ClipboardPanel as the popup this controller produces; each createPopupView call builds
 * a new one.
 */
package com.valsaro.inputmethod.input.view.display.userphrase.clipboard;

import android.content.Context;

import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

public final class ClipboardPanelFactory extends BasePopupController {
    public ClipboardPanelFactory(Context context, PopupHost popupHost, int gravity) {
        super(context, popupHost, gravity);
    }

    @Override
    public BasePopupView createPopupView() {
        // Hands the controller's inherited context, hosts and managers to the panel, along with
        // the gravity given at construction.
        return new ClipboardPanel(context, popupHost, textCommitter, candidateManager, keyboardStateHolder,
                inputHost, inputHandler, keyboardLayout, toastHost, gravity);
    }
}

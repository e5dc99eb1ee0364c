/*
 * Controls the logo menu popup. It builds a LogoMenuPopup from its inherited hosts, and each time
 * showing succeeds it calls prepare to refresh the login state and the items.
 */
package com.valsaro.inputmethod.input.view.display.logomenu;

import android.content.Context;

import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

public final class LogoMenuDisplay extends BasePopupController {
    public LogoMenuDisplay(final Context context, final PopupHost popupHost, final int gravity) {
        super(context, popupHost, gravity);
    }

    @Override
    public final BasePopupView createPopupView() {
        LogoMenuPopup popupView = new LogoMenuPopup(this.context, this.popupHost, this.textCommitter, this.candidateManager, this.keyboardStateHolder, this.inputHost,
                this.inputHandler, this.keyboardLayout, this.toastHost, this.gravity);
        // The key-action sink must be attached here, because LogoMenuView dereferences it when an
        // item or the login button is clicked.
        popupView.logoView.setOnKeyActionListener(this.keyboardLayoutInfo);
        return popupView;
    }

    @Override
    public final void onKeyEvent(final int keyCode) {
    }

    @Override
    public final boolean show() {
        boolean popupShown = super.show();
        if (popupShown) {
            this.popupView.prepare();
        }
        return popupShown;
    }
}

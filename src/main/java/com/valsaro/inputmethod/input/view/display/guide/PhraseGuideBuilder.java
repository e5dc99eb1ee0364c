/*
 * Popup controller for the phrase guide: it hands its construction arguments to
 * BasePopupController and, through createPopupView, builds a PhraseGuideInflater from the
 * inherited fields.
 */
package com.valsaro.inputmethod.input.view.display.guide;

import android.content.Context;

import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

public final class PhraseGuideBuilder extends BasePopupController {

    public PhraseGuideBuilder(Context context, PopupHost win_container, int win_flags) {
        super(context, win_container, win_flags);
    }

    @Override
    public BasePopupView createPopupView() {
        // Arguments go by position, so this order must match the PhraseGuideInflater constructor,
        // whose parameter names differ from these fields.
        return new PhraseGuideInflater(context, popupHost, textCommitter, candidateManager, keyboardStateHolder, inputHost, inputHandler, keyboardLayout, toastHost, gravity);
    }

    @Override
    public final boolean show() {
        boolean opened = super.show();
        return opened;
    }
}

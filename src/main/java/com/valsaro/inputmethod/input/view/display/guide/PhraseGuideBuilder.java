package com.valsaro.inputmethod.input.view.display.guide;

import android.content.Context;

import com.valsaro.inputmethod.input.view.controller.api.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

public final class PhraseGuideBuilder extends BasePopupController {

    public PhraseGuideBuilder(Context context, PopupHost win_container, int win_flags) {
        super(context, win_container, win_flags);
    }

    /**
     * Each call builds a new PhraseGuideInflater from the controller's current fields, so they
     * must already hold their final values.
     */
    @Override
    public BasePopupView createPopupView() {
        return new PhraseGuideInflater(context, windowContainer, inputService, dialogManager, layoutContainer, mode, config, assistClient, dialogHost, windowLayoutFlags);
    }

    @Override
    public final boolean show() {
        boolean opened = super.show();
        return opened;
    }
}

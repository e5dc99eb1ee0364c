/*
 * Popup view for the phrase guide whose content is a single PhraseIntroStepView. createContentView
 * creates that view and keeps it in introView, and both dismiss paths then clear its step image,
 * so createContentView must have run before either dismiss method is called.
 */
package com.valsaro.inputmethod.input.view.display.guide;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

public final class PhraseGuideInflater extends BasePopupView {
    /**
     * Null until createContentView runs; dismiss and onDismiss dereference it.
     */
    private PhraseIntroStepView introView;

    public PhraseGuideInflater(Context context, PopupHost window_container, ImeContext input_service, DialogHost dialog_manager, ScreenInfo layoutContainer, InputModeState mode, FeatureHost config, AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost dialogHost, int window_layout_flags) {
        super(context, window_container, input_service, dialog_manager, layoutContainer, mode, config, assistClient, dialogHost, window_layout_flags, null);
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final View createContentView(Context context, PopupHost window_container, ImeContext input_service, DialogHost dialog_manager, ScreenInfo layoutContainer, InputModeState mode, FeatureHost config, AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost dialog, KeyActionSink keyHandler) {
        // Of the many arguments, only context, input_service, dialog_manager, layoutContainer and
        // config reach the step view.
        introView = new PhraseIntroStepView(context, input_service, dialog_manager, layoutContainer, config);
        return introView;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Cleared after the base dismissal so the step view stops holding its drawable once the
        // popup closes.
        this.introView.clearImage();
    }

    @Override
    public final void onDismiss() {
        this.introView.clearImage();
    }
}

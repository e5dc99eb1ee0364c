/*
 * Placeholder popup view: its content view is null and its prepare and onDismiss hooks do nothing.
 * Only the window settings applied by BasePopupView take effect, such as full width, the computed
 * height and the default background.
 */
package com.valsaro.inputmethod.input.view.display.blank;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class NullPopupView extends BasePopupView {

    public NullPopupView(Context context, PopupHost popupHost, ImeContext textCommitter,
                         DialogHost viewDialogHost, ScreenInfo keyboardStateHolder, InputModeState inputHost,
                         FeatureHost inputHandler, AssistClient keyboardLayout,
                         com.valsaro.inputmethod.input.ime.DialogHost toastHost, int gravity) {
        // Passes null for the KeyActionSink; createContentView here ignores it anyway.
        super(context, popupHost, textCommitter, viewDialogHost, keyboardStateHolder, inputHost,
                inputHandler, keyboardLayout, toastHost, gravity, null);
    }

    /**
     * Returning null leaves the PopupWindow without a content view.
     */
    @Override
    public final View createContentView(Context context, PopupHost popupHost, ImeContext textCommitter,
                                        DialogHost viewDialogHost, ScreenInfo keyboardStateHolder, InputModeState inputHost,
                                        FeatureHost inputHandler, AssistClient keyboardLayout,
                                        com.valsaro.inputmethod.input.ime.DialogHost toastHost, KeyActionSink keyActionSink) {
        return null;
    }

    @Override
    public final void prepare() {

    }

    /**
     * Needed because BasePopupView is abstract and leaves onDismiss to subclasses; nothing here
     * has to be released.
     */
    @Override
    public final void onDismiss() {

    }
}

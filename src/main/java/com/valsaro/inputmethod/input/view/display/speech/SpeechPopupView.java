/*
 * Popup view whose only content is a SpeechRecognizerView on a transparent background. prepare is
 * passed on to that view's launch. Listening stops on three paths: an explicit dismiss, the
 * window's own dismiss callback and the onHidden key hook.
 */
package com.valsaro.inputmethod.input.view.display.speech;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public final class SpeechPopupView extends BasePopupView {

    /**
     * Assigned inside createContentView, which BasePopupView's constructor calls. The field has no
     * initializer, and that matters: an initializer would run afterwards and overwrite it with
     * null.
     */
    private SpeechRecognizerView recognizerView;

    public SpeechPopupView(Context context, PopupHost popupHost, ImeContext textCommitter,
                           DialogHost viewDialogHost, ScreenInfo keyboardStateHolder, InputModeState inputHost,
                           FeatureHost inputHandler, AssistClient keyboardLayout, com.valsaro.inputmethod.input.ime.DialogHost toastHost,
                           int gravity) {
        // Passes null as the KeyActionSink, since the recognizer view does not take one.
        super(context, popupHost, textCommitter, viewDialogHost, keyboardStateHolder, inputHost,
                inputHandler, keyboardLayout, toastHost, gravity, null);
    }

    @Override
    public final View createContentView(Context context, PopupHost popupHost, ImeContext textCommitter,
                                        DialogHost viewDialogHost, ScreenInfo keyboardStateHolder, InputModeState inputHost,
                                        FeatureHost inputHandler, AssistClient keyboardLayout,
                                        com.valsaro.inputmethod.input.ime.DialogHost toastHost, KeyActionSink keyActionSink) {
        // The PopupHost, InputModeState, AssistClient and KeyActionSink arguments are not passed
        // on.
        recognizerView = new SpeechRecognizerView(context, textCommitter, viewDialogHost,
                keyboardStateHolder, inputHandler, toastHost);
        return recognizerView;
    }

    @Override
    public final void dismiss() {
        // The window is dismissed first, then recording stops; stopListening does nothing if no
        // recognizer has been created yet.
        super.dismiss();
        recognizerView.stopListening();
    }

    @Override
    public final void prepare() {
        recognizerView.launch();
    }

    /**
     * Replaces the base fill so that only the recognizer layout is drawn.
     */
    @Override
    public final Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public final void onHidden() {
        recognizerView.stopListening();
    }

    @Override
    public final void onDismiss() {
        recognizerView.stopListening();
    }

}

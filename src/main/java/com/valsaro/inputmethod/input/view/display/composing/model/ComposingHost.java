package com.valsaro.inputmethod.input.view.display.composing.model;

import android.content.Context;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

/**
 * Gives the composing popup its screen geometry, mode flags and decoder state. getRatio takes a
 * ComposingMode constant, as the magnifier placement passes it.
 */
public interface ComposingHost {

    FeatureHost getFeatureHost();

    boolean isCloudEnabled();

    String getComposingText();

    float getRatio(int what);

    int getScreenHeight();

    int getScreenWidth();

    int getLeftOffset();

    int getTopOffset();

    int getKeyboardHeight();

    boolean isFloatMode();

    boolean isComposingSeparate();

    boolean isEditable();

    DecoderResult getDecoderResult();

    void hideComposing();

    void setComposingShown(boolean show);

    Context getContext();

    void refreshComposing();

    ScreenInfo getScreenInfo();

    boolean isHardKeyboard();

}

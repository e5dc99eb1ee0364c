package com.valsaro.inputmethod.input.view.display.composing.model;

import android.content.Context;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

/**
 * Gives the composing popup its screen geometry, mode flags and decoder state. getTextWidth takes
 * a ComposingMode constant and gives the magnifier's placement ratio.
 */
public interface ComposingHost {

    FeatureHost getSettings();

    boolean isFlagged();

    String getComposingText();

    float getTextWidth(int mode);

    /** The long side of the screen in portrait, the short one when mirrored (landscape). */
    int getLeftEdge();

    int getRightEdge();

    /** The keyboard's horizontal offset. */
    int getConfigWidth();

    int getOffsetY();

    int getConfigHeight();

    boolean isEnabled();

    boolean isEnabledByInput();

    boolean isRtl();

    DecoderResult getComposingInfo();

    void onComposingHide();

    void setComposingVisible(boolean visible);

    Context getContext();

    void onComposingShow();

    ScreenInfo getConfig();

    boolean isMirrored();
}

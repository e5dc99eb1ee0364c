package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;

import java.util.ArrayList;

/**
 * Metrics for the wrap display, which ComposingContent lays out in EDIT_PINYIN.
 */
public interface ComposingDrawData extends ComposingMetrics {

    void setSelection(int index);

    int getCursorTop();

    /**
     * A negative index means there is no cursor, and the scheduled popup update is cancelled.
     */
    int getCursorIndex();

    Drawable getCursorDrawable();

    int getCursorOffset();

    ArrayList<ComposingSegment> getSegments();

    Drawable getForegroundDrawable();

    Drawable getBackgroundDrawable();

    void invalidateCursor();

}

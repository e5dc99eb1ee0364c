/*
 * Adds to ComposingMetrics what edit mode draws: segments, cursor position and offset, line
 * height, and the close, background and cursor drawables.
 */
package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;

import java.util.ArrayList;

public interface ComposingDrawData extends ComposingMetrics {

    void setCursorPosition(int position);

    ArrayList<ComposingSegment> getSegments();

    Drawable getCloseIcon();

    Drawable getBackground();

    Drawable getCursorIcon();

    int getCursorOffset();

    int getCursorPosition();

    int getLineHeight();

    void requestRefresh();
}

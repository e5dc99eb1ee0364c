package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;

/**
 * Layout, paint and text values for one composing display. ComposingContent calls setStatus before
 * it reads the width and height.
 */
public interface ComposingMetrics {

    Paint.FontMetricsInt measureFontMetrics(Paint paint);

    int getWidth();

    String getComposingText();

    int[] getComposingOffsets();

    int getComposingHeight();

    /** The skin's colours for the strip: selected text, normal text and the text after the spell. */
    int getMetricsHeight();

    int getMetricsTop();

    Paint getBorderPaint();

    Paint getTextPaint();

    int getTextSize();

    int getPaddingLeft();

    Drawable getComposingDrawable();

    int getContentWidth();

    int getMaxWidth();

    /** The border colour: the colour of the strip's background. */
    int getBackgroundColor();

    void update(ComposingStatus status);

    /** Makes the next update lay the text out again. */
    void clearCache();
}

package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.valsaro.inputmethod.input.view.display.composing.status.ComposingStatus;

/**
 * Layout, paint and text values for one composing display. ComposingContent calls setStatus before
 * it reads the width and height.
 */
public interface ComposingMetrics {

    public int getComposingWidth();

    public void setStatus(ComposingStatus composingStatus);

    public int getPaddingLeft();

    public int getPaddingTop();

    public int[] getColors();

    public int getLayoutWidth();

    public int getLineSpacing();

    public int getComposingHeight();

    public int getTextColor();

    public Drawable getDividerDrawable();

    public Paint getTextPaint();

    public Paint getHintPaint();

    public int getTextX();

    public int getTextY();

    public Paint.FontMetricsInt getFontMetrics(Paint p);

    public String getText();

}

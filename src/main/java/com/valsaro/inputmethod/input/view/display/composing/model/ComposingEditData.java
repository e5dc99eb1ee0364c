package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Metrics for the spell display, which is laid out in SHOW_PINYIN. It is reset on dismiss, and
 * setCloudMode toggles its cloud mode.
 */
public interface ComposingEditData extends ComposingMetrics {

    int getTextSize();

    ArrayList<Byte> getCodes();

    Drawable getIconDrawable();

    int getCodeCount();

    int getPadding();

    float getScale();

    int getMarginLeft();

    float getStrokeWidth();

    float getRadius();

    int getSelectionStart();

    int getBorderWidth();

    int getMinWidth();

    Paint getPaintFor(int color, float fontSize);

    void setCloudMode(boolean isCloud);

    void reset();

}

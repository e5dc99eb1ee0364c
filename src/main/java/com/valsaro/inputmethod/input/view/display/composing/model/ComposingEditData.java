/*
 * Adds to ComposingMetrics the geometry the panel uses in SHOW_PINYIN: icon size, start and end
 * positions, widths, spell flags, a gradient paint and a dim switch.
 */
package com.valsaro.inputmethod.input.view.display.composing.model;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public interface ComposingEditData extends ComposingMetrics {

    int getIconWidth();

    Paint getGradientPaint(int flag, float offset);

    Drawable getIcon();

    int getIconHeight();

    int getStart();

    int getHalfHeight();

    float getPrefixWidth();

    int getEnd();

    float getTextEndX();

    float getSpellX();

    int getTotalWidth();

    ArrayList<Byte> getSpellFlags();

    int getTextWidth();

    void setDimmed(boolean dim);
}

/*
 * Holds one font setting: a list row layout, a bold flag, a size, and arrays of font names and
 * typefaces.
 */
package com.valsaro.inputmethod.setting.view.tab.skin.view.userdefine.style;

import android.graphics.Typeface;
import android.widget.AbsListView;

/**
 * Font style config.
 */
public final class FontStyle {

    public AbsListView.LayoutParams layoutParams;
    public boolean bold;
    public int size;
    public String[] fontNames;
    public Typeface[] typefaces;
}

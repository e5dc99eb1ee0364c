package com.valsaro.inputmethod.input.view.display.composing.callback;

import com.valsaro.inputmethod.input.view.display.composing.status.ComposingSegment;

/**
 * The pinyin edit line as the magnifier sees it: its segments, where it stands and scrolls, and
 * the colours it draws with.
 */
public interface ComposingListener {

    ComposingSegment getSegment(int index);

    int getTextSize();

    int getIconWidth();

    int[] getLocationArray();

    int getScroll();

    int getBorderColor();

    int getNormalColor();

    int getSelectedColor();

    int getTintColor();
}

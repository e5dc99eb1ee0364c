/*
 * Callbacks for showing and hiding the magnifier at a point, and for a changed panel rectangle.
 */
package com.valsaro.inputmethod.input.view.display.composing.callback;

import android.graphics.Rect;

public interface ComposingPanelListener {

    void showMagnifier(int x, int y, ComposingListener composingListener);

    void onRectChanged(Rect rect);

    void dismissMagnifier();

}

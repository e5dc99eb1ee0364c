/*
 * Callbacks telling a component it is shown and which Rect bounds it has.
 */
package com.valsaro.inputmethod.input.view.display.listener;

import android.graphics.Rect;

public interface BoundsListener {

    void onShow();

    void setBounds(Rect rect);
}

/* Stand-in for the core of the tab-indicator library (see IndicatorAdapter): a tab title in one
 * colour when selected (started) and another when not (stopped). */
package com.valsaro.inputmethod.libindicator.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

public class ColorTextView extends TextView implements IndicatorLifecycle {
    private int normalColor;
    private int selectedColor;

    public ColorTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setTextColor(color);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void onStart() {
        setTextColor(selectedColor);
    }

    @Override
    public void onStop() {
        setTextColor(normalColor);
    }
}

package com.valsaro.inputmethod.libindicator.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valsaro.inputmethod.libindicator.listener.IndicatorLifecycle;

/**
 * Stand-in core of the tab indicator library: a tab title in the selected colour while its page
 * is shown (onStart) and in the normal colour otherwise (onStop).
 */
public class ColorTextView extends TextView implements IndicatorLifecycle {

    private int normalColor;
    private int selectedColor;

    public ColorTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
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

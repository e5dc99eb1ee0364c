/*
 * Base for drawables built from child TintableDrawables; subclasses expose children through
 * getCount and getChild so setScaleType reaches each of them.
 */
package com.valsaro.inputmethod.input.view.drawable;

import android.widget.ImageView;

public abstract class MultiStateDrawable extends TintableDrawable {
    public MultiStateDrawable(String s) {
        super(s);
    }

    public abstract int getCount();

    public abstract TintableDrawable getChild(int index);

    @Override
    public final void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
        int count = getCount();
        for (int i = 0; i < count; i++) {
            getChild(i).setScaleType(scaleType);
        }
    }
}

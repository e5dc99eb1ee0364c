/*
 * Grid cell with public element slots (display, renderer, positions) for its owner to fill;
 * drawing and touch handling are Grid's, unchanged.
 */
package com.valsaro.inputmethod.input.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valsaro.inputmethod.service.element.BaseElement;
import com.valsaro.inputmethod.service.element.SpacerElement;

/**
 * A plain grid cell that carries element data.
 */
public final class ItemView extends Grid {

    public SpacerElement display;

    public BaseElement renderer;

    public int[] positions;

    public ItemView(Context context) {
        super(context);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}

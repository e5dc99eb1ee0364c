/*
 * Contract for a display surface that takes a DisplayState, receives touch down and up events,
 * reports padding, bounds, height and its open, showing and animating status, and exposes a hit
 * target and HitArea children.
 */
package com.valsaro.inputmethod.input.view.display.listener;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valsaro.inputmethod.input.view.display.mode.DisplayState;

import java.util.List;

public interface DisplayHost {
    void setState(DisplayState state);

    void dispatchTouchDown(MotionEvent me);

    void dispatchTouchUp(MotionEvent me);

    void invalidate();

    boolean isAnimating();

    Rect getPadding();

    Rect getBounds();

    int getHeightValue();

    boolean isOpen();

    public boolean isShowing();

    Context getContext();

    public TouchTarget getHitTarget();

    public List<HitArea> getChildren();
}

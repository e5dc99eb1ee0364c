package com.valsaro.inputmethod.input.view.display.listener;

import android.view.MotionEvent;

/**
 * Base of the handwriting and swype touch states: each state takes the touches while it is
 * current and reacts to the gesture's steps it cares about; the other steps do nothing.
 */
public abstract class InputState implements GestureListener {

    @Override
    public void onStart() {
    }

    @Override
    public abstract void onTouch(MotionEvent event);

    @Override
    public void onCancel() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTap() {
    }
}

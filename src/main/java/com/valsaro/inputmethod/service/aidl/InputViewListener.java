package com.valsaro.inputmethod.service.aidl;

/** Told when the keyboard layout shows, hides, switches or moves. */
public interface InputViewListener {
    void onShow();

    void onHide();

    void onLayoutSwitching();

    void onPositions(int[] positions);

    void onMove(int offset, int textSize);

    void onRelease();
}

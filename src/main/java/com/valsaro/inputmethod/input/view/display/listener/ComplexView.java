package com.valsaro.inputmethod.input.view.display.listener;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * A delegate that draws over the keyboard and takes its touches: handwriting or the swype trail.
 * The container switches between delegates as the input mode changes.
 */
public interface ComplexView extends Renderable {
    void updateInputArea(int mode, int type, Rect area, boolean force);

    void setParentView(ViewGroup parent);

    void dismiss();

    void resetState();

    void release();

    void resumeState();

    void suspendInput();

    void onRefresh();

    void onDisplayChanged();
}

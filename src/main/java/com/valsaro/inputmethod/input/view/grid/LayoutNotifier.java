package com.valsaro.inputmethod.input.view.grid;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * Asks the host to lay out again when its content grid changes size while the host wraps its content.
 */
public final class LayoutNotifier {
    final Rect tempRect;

    Grid item;

    BalloonContentView host;

    public LayoutNotifier(BalloonContentView host) {
        this.host = host;
        tempRect = new Rect();
    }

    public final void checkLayoutChange(Grid item, int left, int top, int right, int bottom) {
        // Only the host's content grid is checked.
        if (item != host.contentGrid) return;
        // Pure moves are ignored. Only a change in width or height triggers a host relayout, and
        // only when the host wraps content in either dimension.
        if (item.width != right - left || item.height != bottom - top) {
            ViewGroup.LayoutParams lp = host.getLayoutParams();
            if (lp != null && (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                host.requestLayout();
                host.invalidate();
            }
        }
    }
}

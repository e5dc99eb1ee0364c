/*
 * Popup content view that measures itself from its content grid and leaves touch-downs unhandled
 * while certain popup types are shown.
 */
package com.valsaro.inputmethod.input.view.display.impl;

import android.content.Context;
import android.view.MotionEvent;

import com.valsaro.common.util.device.DisplayUtils;
import com.valsaro.inputmethod.input.view.grid.BalloonContentView;
import com.valsaro.inputmethod.input.view.balloon.PopupManager;
import com.valsaro.inputx.R;

/**
 * Popup content view whose size follows its content grid.
 *
 */
public final class PopupPanel extends BalloonContentView {

    /**
     * The pop-up manager.
     */
    private PopupManager popupManager;


    public PopupPanel(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A missing grid or a measured size of 0 or less falls back to the full display width, and
        // the height likewise falls back to the DIP_5 dimension.
        int w = measureSize(getContentGrid() != null ? getContentGrid().getWidth() : 0,
                widthMeasureSpec);
        if (w <= 0) {
            w = DisplayUtils.getDisplayMetrics(getContext()).widthPixels;
        }

        int h = measureSize(getContentGrid() != null ? getContentGrid().getHeight()
                : 0, heightMeasureSpec);
        if (h <= 0) {
            h = ((int) getResources().getDimension(R.dimen.DIP_5));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // setPopupManager must be called before the first touch-down, because popupManager is
        // dereferenced here without a null check.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (popupManager.isEnabled()) {
                int popupType = -1;
                if (popupManager.isEnabled()) {
                    popupType = popupManager.popupType;
                }
                // Leave the touch unhandled while one of these popup types
                // is shown.
                if (popupType == 1
                        || popupType == 2
                        || popupType == 6) {
                    return false;
                }
            }
        }

        // All other events, and touch-downs under other popup types, go to the base handling.
        return super.onTouchEvent(motionEvent);
    }

    public final void setPopupManager(PopupManager popupManager) {
        this.popupManager = popupManager;
    }
}

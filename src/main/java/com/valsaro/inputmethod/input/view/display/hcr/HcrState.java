/*
 * Handwriting state of the display: passes each touch to the host's dispatchTouchUp, and on cancel
 * asks the host to redraw and returns it to Idle.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.display.listener.InputState;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;

public final class HcrState extends InputState {
    private DisplayHost host;

    public HcrState(DisplayHost popupHost) {
        this.host = popupHost;
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        this.host.dispatchTouchUp(motionEvent);
    }

    @Override
    public final void onCancel() {
        if (DebugLog.isEnabled()) {
            DebugLog.info("HcrState", "endHcr");
        }
        this.host.invalidate();
        this.host.setState(DisplayState.Idle);
    }
}

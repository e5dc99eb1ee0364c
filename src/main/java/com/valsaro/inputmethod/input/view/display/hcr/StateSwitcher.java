/*
 * Routes touch gestures between sub-states for the display. A DOWN with no active sub-state sets
 * Pinyin if the session lacks focus. Otherwise it picks OutsideState if the host is animating and
 * the touch is above its height value, or InsideState if the touch lies in the host's padding, and
 * sets PrePinyin if neither applies. Events without a sub-state go to dispatchTouchDown.
 * Sub-states are built on first need and reused. onEnd with no sub-state sets Pinyin, while
 * onCancel and onTap are only forwarded.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.controller.InputHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.input.view.display.listener.GestureListener;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;
import com.valsaro.inputmethod.service.ipc.UserSettings;

/**
 * Picks a sub-state on DOWN and sends every later event to it until onStart() or onReset()
 * clears it. Without one, events go to the host's dispatchTouchDown.
 */
public class StateSwitcher implements GestureListener {
    private static final String TAG = "g";
    /**
     * Sub-state owning events since its DOWN; null routes events to the host.
     */
    private GestureListener activeState;
    private GestureListener insideState;
    private GestureListener outsideState;
    private DisplayHost host;
    private InputHost editor;
    private ScreenInfo metrics;
    private UserSettings settings;
    private StateQuery session;

    public StateSwitcher(DisplayHost popupHost, ScreenInfo screenInfo, InputHost inputHost, UserSettings userSettings, StateQuery stateQuery) {
        this.host = popupHost;
        this.metrics = screenInfo;
        this.editor = inputHost;
        this.settings = userSettings;
        this.session = stateQuery;
        this.activeState = null;
    }

    @Override
    public final void onStart() {
        if (this.activeState != null) {
            // onStart() runs the active state's own onStart() before dropping it.
            this.activeState.onStart();
            this.activeState = null;
        }
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (this.activeState != null) {
            this.activeState.onTouch(motionEvent);
            return;
        } else if (motionEvent.getAction() == 0) {
            // No sub-state is chosen here, so the rest of this gesture also falls through to
            // dispatchTouchDown.
            if (!this.session.isFocused()) {
                this.host.setState(DisplayState.Pinyin);
                this.host.dispatchTouchDown(motionEvent);
                return;
            }
            // The Outside test comes first, so a touch that also lies in the padding goes Outside.
            if (this.host.isAnimating() && y < this.host.getHeightValue()) {
                if (DebugLog.isEnabled()) {
                    DebugLog.info(TAG, "switchState : Idle -> Outside");
                }
                // Built once; the same instance serves later gestures.
                if (this.outsideState == null) {
                    this.outsideState = new OutsideState(this.host, this.metrics, this.editor, this.settings, this.session);
                }
                this.activeState = this.outsideState;
                this.activeState.onTouch(motionEvent);
                return;
            } else if (this.host.getPadding().contains((int) x, (int) y)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.info(TAG, "switchState : Idle -> Inside");
                }
                if (this.insideState == null) {
                    this.insideState = new InsideState(this.host, this.metrics, this.settings, this.session);
                }
                this.activeState = this.insideState;
                this.activeState.onTouch(motionEvent);
                return;
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.info(TAG, "switchState : Idle -> PrePinyin(InsideInvalid)");
                }
                // Falls through so the host also receives this DOWN.
                this.host.setState(DisplayState.PrePinyin);
            }
        }
        // Reached for the PrePinyin DOWN and for any later event while no sub-state is active.
        this.host.dispatchTouchDown(motionEvent);
    }

    @Override
    public final void onCancel() {
        if (this.activeState != null) {
            // Cancel keeps the sub-state; only onStart or onReset drop it.
            this.activeState.onCancel();
        }
    }

    @Override
    public final void onEnd() {
        if (this.activeState != null) {
            this.activeState.onEnd();
            return;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.info(TAG, "switchState : Idle -> Pinyin(startPinyin)");
        }
        // A gesture that ends with no sub-state moves the host to Pinyin.
        this.host.setState(DisplayState.Pinyin);
    }

    @Override
    public final void onReset() {
        if (this.activeState != null) {
            // Unlike onStart, this calls the sub-state's onReset before dropping it.
            this.activeState.onReset();
            this.activeState = null;
        }
    }

    @Override
    public final void onTap() {
        if (this.activeState != null) {
            this.activeState.onTap();
        }
    }
}

/*
 * Pinyin input state that forwards every touch event to the host while tracking whether a finger
 * is down. onEnd switches the host to Idle at once when no touch is in progress; otherwise the
 * switch waits until onTouch sees the release. onCancel sends the host a synthetic cancel for an
 * active gesture, and onReset clears all flags.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.display.listener.InputState;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;

/**
 * Pinyin输入状态,在{@link #onEnd()}后且触摸已抬起时退到{@link DisplayState#Idle}
 *
 */
public final class PinyinState extends InputState {

	/**
	 * Set by onEnd while a finger is still down; the switch to Idle then waits for the next
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private boolean pendingEnd;
	/**
	 * touchReleased and touchActive are always set together as opposites, starting as released.
	 */
	private boolean touchReleased = true;
	private boolean touchActive;
	private DisplayHost host;

	public PinyinState(final DisplayHost host) {
		this.host = host;
		pendingEnd = false;
		touchReleased = true;
		touchActive = false;
	}

	private void reset() {
		pendingEnd = false;
		touchReleased = true;
		touchActive = false;
	}

	@Override
	public final void onCancel() {
		if (touchActive) {
			reset();
			long now = SystemClock.uptimeMillis();
			// The synthetic ACTION_CANCEL carries position 0,0 and is recycled right after
			// dispatch, so the host must not keep it.
			MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			host.dispatchTouchDown(ev);
			ev.recycle();
		}
	}

	@Override
	public final void onTouch(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			touchReleased = true;
			touchActive = false;
			// Finishes an onEnd that arrived mid-gesture.
			if (pendingEnd) {
				if (DebugLog.isEnabled()) DebugLog.debug("PinyinState", "switchState: Pinyin -> Idle(onTouchUP & CANCEL)");
				reset();
				host.setState(DisplayState.Idle);
			}
		} else {
			touchReleased = false;
			touchActive = true;
		}
		// Forwarded even after switching to Idle, so the host still receives the release.
		host.dispatchTouchDown(ev);
	}

	@Override
	public final void onReset() {
		reset();
	}

	@Override
	public final void onEnd() {
		pendingEnd = true;
		if (touchReleased) {
			if (DebugLog.isEnabled()) DebugLog.debug("PinyinState", "switchState: Pinyin -> Idle(endPinyin)");
			reset();
			host.setState(DisplayState.Idle);
		}
	}

}

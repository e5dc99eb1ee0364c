/*
 * State before pinyin input starts. It forwards touch events to the host, returns to Idle on a
 * release and moves to Pinyin when onStart is called. pending records that a gesture is in
 * progress, so onCancel sends the host a synthetic cancel only when one is needed.
 */
package com.valsaro.inputmethod.input.view.display.hcr;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valsaro.common.util.log.DebugLog;
import com.valsaro.inputmethod.input.view.display.listener.InputState;
import com.valsaro.inputmethod.input.view.display.listener.DisplayHost;
import com.valsaro.inputmethod.input.view.display.mode.DisplayState;

/**
 * Pinyin之前的状态,触摸抬起时退到{@link DisplayState#Idle},开始拼音时进入{@link DisplayState#Pinyin}
 *
 */
public final class PrePinyinState extends InputState {
	/**
	 * True from the first non-release event until a release, onCancel or onReset.
	 */
	private boolean pending;
	private DisplayHost host;

	public PrePinyinState(final DisplayHost host) {
		this.host = host;
		pending = false;
	}

	@Override
	public final void onCancel() {
		if (pending) {
			pending = false;
			long now = SystemClock.uptimeMillis();
			// Synthetic cancel at position 0,0, recycled at once after the host has handled it.
			MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			host.dispatchTouchDown(ev);
			ev.recycle();
		}
	}

	@Override
	public final void onTouch(MotionEvent ev) {
		// Any release returns to Idle unless onStart switched state first. The event is still
		// forwarded after the switch.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (DebugLog.isEnabled()) DebugLog.debug("PrePinyinState", "switchState : PrePinyin -> Idle(onTouchUP & CANCEL)");
			pending = false;
			host.setState(DisplayState.Idle);
		} else {
			pending = true;
		}
		host.dispatchTouchDown(ev);
	}

	@Override
	public final void onReset() {
		pending = false;
	}

	@Override
	public final void onStart() {
		if (DebugLog.isEnabled()) DebugLog.debug("PrePinyinState", "switchState : PrePinyin -> Pinyin(startPinyin)");
		// Switches state without clearing pending or sending a cancel.
		host.setState(DisplayState.Pinyin);
	}
}

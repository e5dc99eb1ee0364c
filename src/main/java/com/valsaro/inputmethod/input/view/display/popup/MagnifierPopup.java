/*
 * Untouchable popup whose content is a MagnifierView with its own animation style. The width and
 * height it reports come from that view rather than from values set on the window. show only makes
 * the view visible and redraws it, without placing the window.
 */
package com.valsaro.inputmethod.input.view.display.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.valsaro.inputmethod.input.view.display.composing.callback.ComposingListener;
import com.valsaro.inputmethod.input.view.display.composing.view.MagnifierView;
import com.valsaro.inputx.R;

public final class MagnifierPopup extends PopupWindow {

	/**
	 * Two-element x, y buffers, allocated once in the constructor.
	 */
	public int[] location;
	public int[] screenLocation;

	public MagnifierView magnifierView;

	public MagnifierPopup(Context context, ComposingListener callback) {
		super(context);
		setTouchable(false);
		setClippingEnabled(false);
		setBackgroundDrawable(null);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

		location = new int[2];
		screenLocation = new int[2];
		magnifierView = new MagnifierView(context, callback);
		setAnimationStyle(R.style.MagnifierAnimation);
		setContentView(magnifierView);
	}

	public final void show() {
		magnifierView.setVisibility(View.VISIBLE);
		magnifierView.invalidate();
	}

	public android.view.View anchor;

	@Override
	public final int getHeight() {
		return magnifierView.getMagnifierViewHeight();
	}

	@Override
	public final int getWidth() {
		return magnifierView.getMagnifierViewWidth();
	}

}

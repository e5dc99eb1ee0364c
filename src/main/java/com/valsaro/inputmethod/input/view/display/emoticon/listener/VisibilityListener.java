/*
 * Callback pair for something being shown or hidden.
 */
package com.valsaro.inputmethod.input.view.display.emoticon.listener;

public interface VisibilityListener {
	void onShow();
	void onHide();
}

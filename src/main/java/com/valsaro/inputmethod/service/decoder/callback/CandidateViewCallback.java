/*
 * Receives candidate view visibility changes, layout sizes, mode changes and refresh requests;
 * none returns a value.
 */
package com.valsaro.inputmethod.service.decoder.callback;

public interface CandidateViewCallback {
	void onVisibilityChanged(boolean visible);

	void onLayoutChanged(int defaultHeight, int keyboardTop,
			int decoderCandidateHeight, int screenWidth);

	void onModeChanged(int mode);
	
	void onRefresh();
}

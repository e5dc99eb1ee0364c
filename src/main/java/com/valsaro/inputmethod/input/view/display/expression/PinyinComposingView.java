/*
 * Popup view whose content is an ExpressionView created in createContentView and held in
 * pinyinView. Its height is the screen height plus the candidate height, it never takes focus, and
 * prepare does nothing. Both onDismiss and dismiss refresh the inner view; dismiss first closes
 * the popup through the base class, then refreshes and drops the reference.
 */
package com.valsaro.inputmethod.input.view.display.expression;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.DialogHost;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;

public final class PinyinComposingView extends BasePopupView {

	protected ExpressionView pinyinView;

	public PinyinComposingView(Context context, PopupHost controller, ImeContext inputConnector,
			DialogHost dialogHost, ScreenInfo screenInfo, InputModeState inputMode, FeatureHost callback,
			AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost toastHost, int viewId,
			KeyActionSink sink) {
		super(context, controller, inputConnector, dialogHost, screenInfo, inputMode, callback, assistClient,
				toastHost, viewId, sink);
	}

	@Override
	public final View createContentView(Context context, PopupHost controller, ImeContext inputConnector,
			DialogHost dialogHost, ScreenInfo screenInfo, InputModeState inputMode, FeatureHost callback,
			AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost toastHost, KeyActionSink sink) {
		// Kept in the field so the dismiss paths can refresh this same instance later.
		pinyinView = new ExpressionView(context, controller, inputConnector, dialogHost, screenInfo, callback,
				toastHost, sink);
		return pinyinView;
	}

	@Override
	public final int computeHeight() {
		// For example, a screen height of 1000 and a candidate height of 120 give 1120.
		return this.keyboardState.getScreenHeight() + this.keyboardState.getCandidateHeight();
	}

	@Override
	public final void prepare() {
	}

	@Override
	public final void onDismiss() {
		pinyinView.refresh();
	}

	@Override
	public final boolean isFocusable() {
		return false;
	}

	@Override
	public final void dismiss() {
		super.dismiss();
		// The null check lets dismiss run twice: the second call only reaches super.dismiss.
		if (pinyinView != null) {
			pinyinView.refresh();
			pinyinView = null;
		}
	}

}

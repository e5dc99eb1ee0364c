/*
 * A popup display whose content is a MomentSelectMenuView; it hands its dependencies to
 * BasePopupView and builds the menu in createContentView. prepare dereferences menuView, which
 * only createContentView assigns, so it must run after the content is created, and the owning
 * controller calls it before each showing.
 */
package com.valsaro.inputmethod.input.view.display.moment;

import android.content.Context;
import android.view.View;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.key.KeyActionSink;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.controller.ScreenInfo;
import com.valsaro.inputmethod.service.assist.external.impl.AssistClient;
import com.valsaro.inputx.R;
import com.valsaro.inputmethod.input.view.controller.DialogHost;

public final class MomentSelectDisplay extends BasePopupView {
	private MomentSelectMenuView menuView;

	public MomentSelectDisplay(Context context, PopupHost popupHost, ImeContext imeContext, DialogHost dialogHost, ScreenInfo screenInfo,
			InputModeState inputModeState, FeatureHost featureHost, AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost toastHost, int gravity) {
		super(context, popupHost, imeContext, dialogHost, screenInfo, inputModeState, featureHost, assistClient, toastHost, gravity, null);
	}

	@Override
	public final View createContentView(Context context, PopupHost popupHost, ImeContext imeContext, DialogHost dialogHost, ScreenInfo screenInfo,
			InputModeState inputModeState, FeatureHost featureHost, AssistClient assistClient, com.valsaro.inputmethod.input.ime.DialogHost toastHost, KeyActionSink keySender) {
		menuView = new MomentSelectMenuView(context, imeContext, dialogHost, screenInfo, featureHost);
		return menuView;
	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public final void prepare() {
		// Reset the pending state and request fresh sign data for the menu.
			MomentSelectMenuView momentSelectMenuView = menuView;
			// When keySignPasteOpen is false nothing is cleared here, and applyMomentInput then
			// skips the sign path anyway.
			if(momentSelectMenuView.inputData.getKeyboard().keySignPasteOpen) {
				momentSelectMenuView.pendingCommit = false;
				momentSelectMenuView.pasteResult = null;
				// The menu view itself is the callback, so its onFinish receives the new
				// PasteSignTask.
				momentSelectMenuView.inputData.getConfig().onDataReady(momentSelectMenuView);
			}
		
	}
	@Override
	public final int getAnimationStyle() {
		// Animation style used for showing and hiding this popup.
		return R.style.Moment_Select_Animation;
	}
}

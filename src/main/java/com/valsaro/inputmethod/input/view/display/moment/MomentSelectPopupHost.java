/*
 * Shows the moment paste menu as a dropdown anchored to a view. show builds the popup view once
 * through createPopupView, which also assigns menuDisplay. It then prepares the display and
 * positions it from the anchor and candidate height. A popup already showing returns true without
 * being prepared again.
 */
package com.valsaro.inputmethod.input.view.display.moment;

import android.content.Context;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;
import com.valsaro.inputmethod.input.view.controller.PopupHost;

public final class MomentSelectPopupHost extends BasePopupController {
	private MomentSelectDisplay menuDisplay;

	public MomentSelectPopupHost(Context context, PopupHost popupHost, int gravity) {
		super(context, popupHost, gravity);
	}

	@Override
	public final boolean show() {
		if (popupView == null) {
			popupView = createPopupView();
		}
		if (popupView.isShowing()) {
			return true;
		}
		// Runs before each new showing so the menu starts with cleared state and a fresh sign
		// request.
		menuDisplay.prepare();
		int[] offsets = new int[2];
		// Fills offsets[0] and offsets[1] from the anchor's location and the candidate height;
		// they become the dropdown's x and y offsets.
		WindowUtil.calculateLocation(anchorView, offsets, 51, keyboardStateHolder.getCandidateHeight(), 0);
		return popupHost.showAsDropDown(anchorView, popupView.getPopupWindow(), gravity, offsets[0], offsets[1], this);
	}

	@Override
	public final BasePopupView createPopupView() {
		// The controller's inherited fields are passed in the order MomentSelectDisplay's
		// constructor expects.
		menuDisplay = new MomentSelectDisplay(context, popupHost, textCommitter, candidateManager, keyboardStateHolder, inputHost, inputHandler, keyboardLayout, toastHost, gravity);
		return menuDisplay;
	}
}

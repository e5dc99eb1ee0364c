/*
 * Shows a PinyinComposingView as a popup. show() builds the view on first use and returns true at
 * once if it is already showing. Otherwise it places the view at a computed position through the
 * PopupHost.
 */
package com.valsaro.inputmethod.input.view.display.expression;

import android.content.Context;
import android.view.Gravity;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

public final class EmoticonPopup extends BasePopupController {

	/**
	 * 表情控制器
	 */
	public EmoticonPopup(Context ctx, PopupHost config, int type) {
		super(ctx, config, type);
	}

	@Override
	public BasePopupView createPopupView() {
		BasePopupView ntv = new PinyinComposingView(context, popupHost, textCommitter, candidateManager, keyboardStateHolder,
				inputHost, inputHandler, keyboardLayout, toastHost, gravity, keyboardLayoutInfo);
		return ntv;
	}
	
	
	@Override
    public boolean show() {
        // The view is created only once and reused by every later call.
        if(null == popupView) {
            popupView = createPopupView();
        }
        // A second call while the view is visible does not show it again and still reports
        // success.
        if(popupView.isShowing()) {
            return true;
        }
        
        int[] location = new int[2];
        // The position is the anchor's top-left corner shifted by the candidate bar, as for the
        // other popups.
        WindowUtil.calculateLocation(anchorView, location, Gravity.LEFT | Gravity.TOP,
                keyboardStateHolder.getCandidateHeight(), 0);
        // calculateLocation fills the location array in place before it is read here, and the
        // PopupHost's result becomes the result of show().
        return popupHost.showAtLocation(anchorView, popupView.getPopupWindow(),
        		gravity, Gravity.LEFT | Gravity.TOP,
                location[0], location[1], this);
    } 

}

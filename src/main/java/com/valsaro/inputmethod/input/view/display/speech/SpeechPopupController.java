/*
 * Shows the speech-input popup. It starts recognition just before the window appears and stops it
 * on a flagged key event. Creation and dismiss handling are the same as in the base controller.
 */
package com.valsaro.inputmethod.input.view.display.speech;

import android.content.Context;
import android.view.Gravity;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.controller.BitFlags;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

public final class SpeechPopupController extends BasePopupController {

    public SpeechPopupController(Context context, PopupHost popupHost, int gravity) {
        super(context, popupHost, gravity);
    }

    @Override
    public final BasePopupView createPopupView() {
        return new SpeechPopupView(context, popupHost, textCommitter, candidateManager,
                keyboardStateHolder, inputHost, inputHandler, keyboardLayout, toastHost, gravity);
    }

    @Override
    public final void onKeyEvent(int event) {
        // Acts only when a view exists, is showing, and the event carries bit 1048576; every other
        // event is ignored.
        if (popupView != null && popupView.isShowing()
                && BitFlags.hasFlag(event, 1048576)) {
            popupView.onHidden();
        }
    }

    @Override
    public final boolean show() {
        if (popupView == null) {
            popupView = createPopupView();  // Lazy load pattern
        }

        // Returning here also skips prepare, so a second show call does not start another
        // recognition session.
        if (popupView.isShowing()) {
            return true;
        }

        int[] location = new int[2];
        final int candidateHeight = keyboardStateHolder.getCandidateHeight();
        WindowUtil.calculateLocation(anchorView, location, Gravity.LEFT | Gravity.TOP, candidateHeight, 0);

        // 显示前开始语音识别
        popupView.prepare();
        // Recognition has already been launched at this point, even if the host then reports
        // failure. Horizontal gravity is CENTER_HORIZONTAL here, where the base controller uses
        // LEFT.
        return popupHost.showAtLocation(anchorView, popupView.getPopupWindow(), gravity,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP, location[0], location[1], this);
    }
}

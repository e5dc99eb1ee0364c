/*
 * Shows the gold tip as a popup anchored at the top right and closes it after one second. show
 * creates the GoldTipPopupWindow lazily, gets a position from WindowUtil and, on a successful
 * show, posts a delayed message to DismissHandler. onDismiss removes any pending message, so a
 * stale one can't close a later showing.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.valsaro.common.util.view.WindowUtil;
import com.valsaro.inputmethod.input.view.controller.PopupHost;
import com.valsaro.inputmethod.input.view.display.base.BasePopupController;
import com.valsaro.inputmethod.input.view.display.base.BasePopupView;

import java.lang.ref.WeakReference;

public final class GoldTipPopup extends BasePopupController {

    private DismissHandler dismissHandler = new DismissHandler(this);

    public GoldTipPopup(Context themedContext, PopupHost activityHost, int popupPosition) {
        super(themedContext, activityHost, popupPosition);
    }

    @Override
    public final BasePopupView createPopupView() {
        // The base-class fields are bound by position to the GoldTipPopupWindow constructor, so
        // their order must match its parameters.
        return new GoldTipPopupWindow(context, popupHost, textCommitter, candidateManager,
                keyboardStateHolder, inputHost, inputHandler, keyboardLayout, toastHost, gravity);
    }

    @Override
    public final boolean show() {
        if (popupView == null) {
            popupView = createPopupView();
        }

        // A tip that is already visible returns true without repositioning or scheduling another
        // dismissal.
        if (popupView.isShowing()) {
            return true;
        }

        int keyHeight = keyboardStateHolder.getKeyHeight();

        int[] position = new int[2];
        int pgravity = Gravity.TOP | Gravity.RIGHT;
        // Fills position with x and y for a top-right anchor, passing the candidate height and
        // minus one key height as offsets.
        WindowUtil.calculateLocation(anchorView, position, pgravity, keyboardStateHolder.getCandidateHeight(), -keyHeight);
        boolean show = popupHost.showAtLocation(anchorView, popupView.getPopupWindow(), gravity, pgravity, position[0], position[1], this);
        if (show) {
            // dismiss the tip automatically after one second
            dismissHandler.sendEmptyMessageDelayed(1, 1000);
        }
        return show;
    }

    @Override
    public final void onDismiss() {
        super.onDismiss();
        dismissHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main looper and holds the popup only through a weak reference, so a queued
     * message doesn't keep a discarded popup alive; message 1 dismisses it.
     */
    static final class DismissHandler extends Handler {

        private WeakReference<GoldTipPopup> ownerRef;

        public DismissHandler(GoldTipPopup menuPopup) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(menuPopup);
        }

        @Override
        public final void handleMessage(Message msg) {
            GoldTipPopup owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            if (msg.what == 1) {
                owner.onDismiss();
            }
        }
    }
}

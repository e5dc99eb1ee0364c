/*
 * When the keyboard alpha dialog is cancelled, this listener dismisses it and drops any pending
 * auto-hide message, creating the shared AutoHideHandler on first use.
 */
package com.valsaro.inputmethod.input.key;

import android.content.DialogInterface;

final class AlphaCancelListener implements DialogInterface.OnCancelListener {
    final KeyActionHandler handler;

    AlphaCancelListener(KeyActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        if (handler.autoHideHandler == null) {
            handler.autoHideHandler = new KeyActionHandler.AutoHideHandler(handler);
        }
        // Removes message 0 so that a delayed auto-hide, armed when an earlier drag ended, does
        // not fire after the dialog is already gone.
        handler.autoHideHandler.removeMessages(0);
    }
}

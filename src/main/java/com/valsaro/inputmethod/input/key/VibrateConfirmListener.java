/*
 * Saves the pending vibrateDuration left by the choice listener when the confirm button is
 * pressed, then closes the dialog; the cancel button has its own no-op listener, so it never
 * reaches here.
 */
package com.valsaro.inputmethod.input.key;

import android.content.DialogInterface;

final class VibrateConfirmListener implements android.content.DialogInterface.OnClickListener {
    final KeyActionHandler handler;

    VibrateConfirmListener(KeyActionHandler handler) {
        this.handler = handler;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.settings.setVibrateDuration(handler.vibrateDuration);
        dialog.dismiss();
    }
}

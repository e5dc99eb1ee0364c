/*
 * Closes the sound adjust dialog held in the handler's alertDialog field when the adjust view
 * reports a dismiss.
 */
package com.valsaro.inputmethod.input.key;

import com.valsaro.inputmethod.setting.view.sound.DismissListener;

final class DialogDismissListener implements DismissListener {
    final KeyActionHandler handler;

    DialogDismissListener(KeyActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onDismiss() {
        handler.alertDialog.dismiss();
    }
}

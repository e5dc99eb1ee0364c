/*
 * Stores each tapped vibrate duration in the handler's pending vibrateDuration and plays a
 * vibration of that length as a preview, leaving the dialog open; VibrateConfirmListener later
 * saves the value.
 */
package com.valsaro.inputmethod.input.key;

import android.content.DialogInterface;

import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.common.util.device.VibratorUtils;

final class VibrateChoiceListener implements DialogInterface.OnClickListener {
    final KeyActionHandler handler;
    final String[] values;

    VibrateChoiceListener(KeyActionHandler handler, String[] values) {
        this.handler = handler;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.vibrateDuration = NumberUtils.parseInt(this.values[which]);
        VibratorUtils.vibrate(handler.context, handler.vibrateDuration);
    }
}

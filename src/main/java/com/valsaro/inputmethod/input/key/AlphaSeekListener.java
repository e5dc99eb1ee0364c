/*
 * Drives the keyboard alpha seek bar. Each progress change saves and applies an alpha of 255 minus
 * progress. Touch start pauses the delayed auto-hide of the dialog, and touch end rearms it, both
 * through the shared AutoHideHandler.
 */
package com.valsaro.inputmethod.input.key;

import android.widget.SeekBar;

import com.valsaro.common.util.log.DebugLog;

final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

    final KeyActionHandler handler;

    AlphaSeekListener(KeyActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress runs backwards: progress 0 is alpha 255, and the bar maximum of 229 set in
        // processKey gives alpha 26.
        handler.settings.putThemeAlpha(handler.settings.themeId, 255 - progress);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(KeyActionHandler.TAG, "alpha: " + (255 - progress));
        }
        handler.composer.setState(255 - progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (handler.autoHideHandler == null) {
            handler.autoHideHandler = new KeyActionHandler.AutoHideHandler(handler);
        }
        // Cancels a pending hide so the dialog stays open while the user is dragging.
        handler.autoHideHandler.removeMessages(0);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (handler.autoHideHandler == null) {
            handler.autoHideHandler = new KeyActionHandler.AutoHideHandler(handler);
        }
        // Message 0 two seconds after release makes AutoHideHandler dismiss the alpha dialog,
        // unless a new touch removes the message first.
        handler.autoHideHandler.sendEmptyMessageDelayed(0, 2000L);
    }
}

/*
 * Single callback that SoundAdjustView fires when either of its text links is tapped.
 */
package com.valsaro.inputmethod.setting.view.sound;

public interface DismissListener {
    void onDismiss();
}

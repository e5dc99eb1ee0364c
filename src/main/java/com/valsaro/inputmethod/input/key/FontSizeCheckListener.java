/*
 * Snaps the candidate font size to the middle entry when the checkbox is checked. It moves the
 * seek bar, resizes the preview and saves the size at once; unchecking does nothing.
 */
package com.valsaro.inputmethod.input.key;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

final class FontSizeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SeekBar bar;
    final int midIndex;
    final TextView preview;
    final int[] sizes;
    final KeyActionHandler handler;
    final float scale;

    FontSizeCheckListener(KeyActionHandler handler, SeekBar seekBar, int midIndex, TextView textView, int[] sizes, float scale) {
        this.handler = handler;
        this.bar = seekBar;
        this.midIndex = midIndex;
        this.preview = textView;
        this.sizes = sizes;
        this.scale = scale;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            this.bar.setProgress(this.midIndex);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX; with scale 40 and a middle size of 100, the
            // preview gets 100 × 40 / 100 = 40 px.
            this.preview.setTextSize(0, (this.scale * ((float) this.sizes[this.midIndex])) / 100.0f);
            this.handler.settings.setCandidateTextSizeRatio(this.sizes[this.midIndex]);
        }
    }
}

/*
 * Follows the candidate font size seek bar, whose progress is an index into the sizes array. Drags
 * resize the preview in pixels and clear the middle-size checkbox, and release saves the size at
 * that index.
 */
package com.valsaro.inputmethod.input.key;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Previews while dragging and persists only on release.
 */
final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final KeyActionHandler handler;
    final TextView preview;
    final float scale;
    final int midIndex;
    final CheckBox box;
    final int[] sizes;

    FontSizeSeekListener(KeyActionHandler handler, int[] sizes, TextView textView, float scale, int midIndex, CheckBox checkBox) {
        this.handler = handler;
        this.sizes = sizes;
        this.preview = textView;
        this.scale = scale;
        this.midIndex = midIndex;
        this.box = checkBox;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress must stay within sizes, which processKey ensures by setting the bar maximum to
        // the last index; a size of 110 with scale 40 previews 44 px.
        this.preview.setTextSize(0, (this.scale * ((float) this.sizes[progress])) / 100.0f);
        // Moving away from the middle index unchecks the box, but returning to it does not check
        // it again.
        if (progress != this.midIndex) {
            this.box.setChecked(false);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int modeValue = seekBar.getProgress();
        int targetSize = this.sizes[modeValue];
        // Releasing on the stored size writes nothing.
        if (targetSize != this.handler.settings.candidateTextSizeRatio) {
            this.handler.settings.setCandidateTextSizeRatio(targetSize);
        }
    }
}

/*
 * Lets the user pick the candidate text size from a fixed list of entry values and shows a live
 * preview of that size. When the dialog view is bound, the seek bar is positioned at the index of
 * the stored value for setting 4107. The preview size combines that value with scale factors from
 * ScreenUtils, reduced when setting 4141 is nonzero. Releasing the seek bar or ticking the default
 * checkbox writes a new value through the shared ServiceClient, and only the checkbox jumps to the
 * middle entry of the list.
 */
package com.valsaro.inputmethod.setting.view.preference.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.common.util.config.IntArrayUtils;
import com.valsaro.inputmethod.service.main.ServiceClient;
import com.valsaro.inputmethod.setting.view.util.ScreenUtils;
import com.valsaro.inputx.R;

public class CandidateFontSizePreference extends DialogPreference {

    /**
     * Assigned from outside, by DisplaySettingsPage.show in this code, and it must be set before
     * onBindDialogView runs, since that method reads it without a null check.
     */
    ServiceClient		settings;
    
    private Context context;
    
    public CandidateFontSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final Context context = this.context;
        
        final String[] entryArray = context.getResources().getStringArray(R.array.candidate_text_size_entry_values);
        final int[] sizeArray = IntArrayUtils.parseIntArray(entryArray);

        float baseScale = ScreenUtils.getTextSize(this.context);
        // The middle entry counts as the default size: 5 entries give index 2, and 4 entries also
        // give index 2.
        final int defaultIndex = sizeArray.length / 2;
        
        boolean isFullScreenMode = settings.getInt(4141) != 0;
        float scale = 1;
        // With a keyboard scale s above zero, the factor is the midpoint of 1 and s, so 1.4
        // becomes 1.2. Zero or a negative value forces the factor to 0, and the preview text then
        // has size 0.
        if (isFullScreenMode) {
            scale = ScreenUtils.getKeyboardScale(context);
            if (scale > 0) {
                scale = (1 + scale) / 2;
            } else {
                scale = 0;
            }
        }

        // Entry values act as percentages of this pixel factor, which is why each use divides by
        // 100. For example, a value of 120 with a sizeScale of 30 gives a 36 px preview.
        final float sizeScale = baseScale * scale * ScreenUtils.getHeightScale(this.context);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        
        if (view == null) {
            view = inflater.inflate(R.layout.menu_adjust_font_size, null);
        }
        
        final CheckBox defaultCheckBox = (CheckBox) view.findViewById(R.id.candidate_font_size_preview_checkbox);
        final TextView text = (TextView) view.findViewById(R.id.candidate_font_size_preview_text);
        
        final SeekBar seekbar = (SeekBar) view.findViewById(R.id.candidate_font_size_preview_seekbar);
        seekbar.setMax(entryArray.length - 1);
        
        final int defaultValue = settings.getInt(4107);
        int progress = IntArrayUtils.indexOf(defaultValue, sizeArray);
        
        // The code only ever unchecks the box here. If the stored value sits at the middle index,
        // the box keeps the state it has in the layout.
        if (progress != defaultIndex) {
            defaultCheckBox.setChecked(false);
        }
        
        // setProgress fires onProgressChanged, so the preview and checkbox logic below also run
        // for this initial position.
        seekbar.setProgress(progress);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValue * sizeScale / 100);
        
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                final int value = sizeArray[progress];
                // Saves only on touch release, and only when the size differs from the currently
                // stored value. The write is skipped silently if the service is not connected.
                if (value != settings.getInt(4107)) {
                    ServiceClient service = settings;
                    if (!service.checkConnected()) {
                        return;
                    }
                    service.setInt(4107, value);
                }
            }
            
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            // This runs while dragging and also for programmatic setProgress calls, so only the
            // preview is updated here. Saving waits for onStopTrackingTouch.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeArray[progress] * sizeScale / 100);
                if (progress != defaultIndex) {
                    defaultCheckBox.setChecked(false);
                }
            }
        });
        
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking has no effect; it does not restore the previous size. Checking
                // persists at once, unlike the seek bar, which saves only on release, and the
                // setProgress call also refreshes the preview through onProgressChanged.
                if (isChecked) {
                    seekbar.setProgress(defaultIndex);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeArray[defaultIndex] * sizeScale / 100);
                    ServiceClient service = settings;
                    if (!service.checkConnected()) {
                        return;
                    }
                    service.setInt(4107, sizeArray[defaultIndex]);
                }
            }
        });
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        Dialog dialog = getDialog();
        if (dialog != null) {

            // With both flags off, neither an outside tap nor the back key dismisses the dialog,
            // so it closes only through its own buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }
}

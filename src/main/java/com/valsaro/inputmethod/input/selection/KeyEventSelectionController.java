/*
 * Drives text selection with synthetic key events. While isShiftPressed is true, each arrow key is
 * wrapped in left-shift down and up events, so the editor extends the selection instead of only
 * moving the cursor. startSelection only clears mode state 8192, which makes isShiftPressed true.
 * stopSelection reverses that after collapsing the selection.
 */
package com.valsaro.inputmethod.input.selection;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;

public class KeyEventSelectionController extends TextSelectionController {

    public KeyEventSelectionController(ImeContext controller, InputModeController modifierState) {
        super(controller, modifierState);
    }

    @Override
    public final void sendArrowKey(int direction) {
        if (isShiftPressed()) {
            InputConnection ic = controller.getInputConnection();
            if (ic != null) {
                // Without a connection the arrow key is still sent, just without the shift
                // wrapping.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
            super.sendArrowKey(direction);
            if (ic != null) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        } else {
            super.sendArrowKey(direction);
        }
    }

    protected final void startSelection() {
        exitSelectionMode();
    }

    public final void stopSelection() {
        if (isShiftPressed()) {
            InputConnection connection = controller.getInputConnection();
            if (null != connection) {
                ExtractedText text = getExtractedText();
                if (null != text) {
                    // Collapses onto selectionEnd, leaving the cursor where the last extending
                    // move ended.
                    connection.setSelection(text.selectionEnd, text.selectionEnd);
                }
            }
            enterSelectionMode();
        }
    }
}

/*
 * Selection controller that asks the editor itself to start and stop selecting, using the
 * startSelectingText and stopSelectingText context-menu actions. startSelection also clears mode
 * state 8192 so isShiftPressed turns true. stopSelection acts only while that holds, then sets the
 * state to 1 again. The factory returns it on API levels up to Froyo.
 */
package com.valsaro.inputmethod.input.selection;

import android.view.inputmethod.InputConnection;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;

public final class LegacySelectionController extends TextSelectionController {

    public LegacySelectionController(ImeContext controller, InputModeController modeStateManager) {
        super(controller, modeStateManager);
    }

    protected final void startSelection() {
        InputConnection connection = controller.getInputConnection();
        if (null != connection) {
            connection.performContextMenuAction(android.R.id.startSelectingText);
        }
        exitSelectionMode();
    }

    public final void stopSelection() {
        if (isShiftPressed()) {
            InputConnection connection = controller.getInputConnection();
            if (null != connection) {
                connection.performContextMenuAction(android.R.id.stopSelectingText);
            }
            enterSelectionMode();
        }
    }
}

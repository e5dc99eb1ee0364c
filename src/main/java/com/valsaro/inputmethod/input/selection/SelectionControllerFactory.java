/*
 * Chooses the selection controller for the running platform version.
 */
package com.valsaro.inputmethod.input.selection;

import android.os.Build;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;

public final class SelectionControllerFactory {

    public static TextSelectionController create(ImeContext controller, InputModeController modeController) {
        // SDK_INT above FROYO (API 8) gets the key-event controller; API 8 and older fall back to
        // the editor's context-menu selection actions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            return new ModernSelectionController(controller, modeController);
        }
        return new LegacySelectionController(controller, modeController);
    }
}

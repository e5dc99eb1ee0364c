/*
 * Key-event selection controller with no changes of its own; the factory returns it on API levels
 * above Froyo.
 */
package com.valsaro.inputmethod.input.selection;

import com.valsaro.inputmethod.input.ime.ImeContext;
import com.valsaro.inputmethod.input.mode.InputModeController;

public final class ModernSelectionController extends KeyEventSelectionController {

    public ModernSelectionController(ImeContext controller, InputModeController modifierState) {
        super(controller, modifierState);
    }
}

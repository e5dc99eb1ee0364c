/*
 * Extends the dialog and toast host with the input method picker, mode switching, typed popups,
 * cancelable dialogs, and an options dialog taking a bundle and a request code.
 */
package com.valsaro.inputmethod.input.ime;

import android.app.Dialog;
import android.os.Bundle;

public interface DialogHost extends UiHost {
    void showInputMethodPicker();

    void applyMode(int mode);

    boolean showPopup(int type);

    boolean showDialog(Dialog dialog, boolean cancelable);

    void showOptionsDialog(Bundle bundle, int requestCode);
}

/*
 * Called when back is pressed on a forced-install update dialog.
 */
package com.valsaro.inputmethod.update;

public interface DismissCallback {
    void onDismissed();
}

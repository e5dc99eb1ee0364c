/*
 * Callbacks for key actions, key down and up codes, and a pending-count query.
 */
package com.valsaro.inputmethod.input.key;

import com.valsaro.inputmethod.input.view.display.impl.KeyAction;

public interface KeyActionSink {
    boolean onKeyAction(KeyAction event);

    int getPendingCount();

    void onKeyUp(int keyCode);

    void onKeyDown(int keyCode);
}

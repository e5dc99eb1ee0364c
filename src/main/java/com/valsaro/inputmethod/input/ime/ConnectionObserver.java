/*
 * Answers editor state queries for the view layer from four sources. These are a flag set by its
 * owner, the input mode state's landscape flag, the feature host's decoder result, and the text
 * around the cursor in the current input connection.
 */
package com.valsaro.inputmethod.input.ime;

import android.view.inputmethod.InputConnection;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.input.mode.InputModeState;
import com.valsaro.inputmethod.input.view.controller.StateQuery;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

final class ConnectionObserver implements StateQuery {
    private FeatureHost featureHost;
    private InputModeState inputTracker;
    /**
     * Package-private and returned unchanged by isShowing; it is false until set.
     */
    boolean enabled;
    private ImeContext imeHost;

    public ConnectionObserver(ImeContext context, InputModeState manager, FeatureHost host) {
        this.imeHost = context;
        this.inputTracker = manager;
        this.featureHost = host;
    }

    @Override
    public final boolean isShowing() {
        return this.enabled;
    }

    @Override
    public final boolean isVisible() {
        return this.inputTracker.isLandscape();
    }

    @Override
    public final boolean isFocused() {
        DecoderResult inputService = this.featureHost.getInputService();
        return inputService == null || inputService.isComposing();
    }

    @Override
    public final boolean isEmpty() {
        DecoderResult inputService = this.featureHost.getInputService();
        return inputService == null || inputService.getCount() == 0;
    }

    @Override
    public final boolean isReady() {
        // Returns true when there is no input connection or no character on either side of the
        // cursor. With text "ab" and the cursor before "a", the text after the cursor is "a", so
        // the result is false. A missing connection counts as ready.
        InputConnection inputConnection = this.imeHost.getInputConnection();
        if (inputConnection != null) {
            CharSequence textBeforeCursor = inputConnection.getTextBeforeCursor(1, 0);
            CharSequence textAfterCursor = inputConnection.getTextAfterCursor(1, 0);
            if ((textBeforeCursor != null && textBeforeCursor.length() != 0) || (textAfterCursor != null && textAfterCursor.length() != 0)) {
                return false;
            }
        }
        return true;
    }
}

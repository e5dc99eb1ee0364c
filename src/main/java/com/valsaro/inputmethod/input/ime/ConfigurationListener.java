/*
 * Contract that mirrors input method service lifecycle steps for the keyboard UI. It covers
 * initialization with the service, input start and finish, and configuration and selection
 * changes. It also covers view access, showing, hiding, refreshing and resetting, and closing
 * groups for fullscreen.
 */
package com.valsaro.inputmethod.input.ime;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;

public interface ConfigurationListener {
    View getCandidateView();

    View getInputView();

    void onConfigChanged(Configuration configuration);

    void onFinishInput(EditorInfo editorInfo);

    void onStartInput(EditorInfo editorInfo);

    void refreshViews();

    boolean closeGroups(boolean fullscreen);

    void initialize(InputMethodService service);

    void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd);

    void resetViews();

    void showInputView();

    View getKeyboardView();

    void hideInputView();

}

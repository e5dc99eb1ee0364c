package com.valsaro.inputmethod.input.ime;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;

/**
 * Receives service lifecycle events: input start and finish, configuration and layout changes, and
 * showing or hiding the input view.
 */
public interface ConfigurationListener {
    View getCandidateView();

    View getInputView();

    void onConfigChanged(Configuration configuration);

    void onFinishInput(EditorInfo editorInfo);

    void onStartInput(EditorInfo editorInfo);

    void refreshViews();

    boolean handleBack(boolean force);

    void attachService(InputMethodService service);

    void onLayoutChanged(int left, int top, int right, int bottom, int oldLeft, int oldTop);

    void resetViews();

    void showInputView();

    View getKeyboardView();

    void hideInputView();

}

package com.valsaro.inputmethod.input.ime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.valsaro.inputmethod.input.mode.control.ModeController;
import com.valsaro.inputmethod.service.decoder.api.Candidate;

import java.util.ArrayList;

/**
 * Bridge between input features and the running InputMethodService. Callers such as
 * ConnectionObserver treat a null InputConnection as having no editor.
 */
public interface ImeContext {
    void clearComposing();

    void commitChar(char c);

    /** Shows text as the composing text (replaced by the next composing text or commit). */
    void commitText(String text);

    void finishInput();

    InputMethodService getInputMethodService();

    Context getContext();

    EditorInfo getEditorInfo();

    InputConnection getInputConnection();

    String getCurrentText();

    String getTextBeforeCursor(int length);

    boolean isComposing();

    boolean isKeyEnabled(int id);

    void refreshKeyboard();

    void sendKeyCode(int keyCode);

    /** Commits text, replacing any composing text, then moves the cursor by cursor characters. */
    void setComposingText(String text, int cursor);

    void showCandidates(ArrayList<Candidate> candidates, int mode);

    void resetState();

    ModeController getSession();

    boolean isShifted();
}

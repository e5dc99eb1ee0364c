/*
 * Receives decoder events as callbacks: a reset, typed characters, cursor moves, stroke points,
 * commits, composing text, results, mode switches and deletions.
 */
package com.valsaro.inputmethod.service.decoder.api;

/**
 * Receives decoder events.
 */
public interface ResultCallback {

    void onReset();

    void onCharInput(int index, char ch);

    void onCursorMove(int index, int cursorPos);

    void onStrokeUpdate(int x, int y, int pointAction);

    void onCommit(int start, int end, String commitText, String followingText, int commitType, boolean willAddSpace);

    void onCompose(int composeMode, String text, int cursorPos);

    void onResult(int resultType);

    void onSwitch(int newMode);

    void onDelete(int count);

}

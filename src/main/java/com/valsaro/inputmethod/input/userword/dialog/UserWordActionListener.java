/*
 * Callbacks the user-word dialogs use to act on a word, show a dialog and refresh.
 */
package com.valsaro.inputmethod.input.userword.dialog;

import android.app.Dialog;

public interface UserWordActionListener {

    void onRefresh();

    void showDialog(Dialog dialog);

    void onWordAction(int position, String key, int action);
}

/*
 * Host contract for showing and dismissing dialogs, launching activities (optionally with a
 * follow-up runnable), and showing toast tips from a resource id or a string.
 */
package com.valsaro.inputmethod.input.ime;

import android.app.Dialog;
import android.content.Intent;

public interface UiHost {

    boolean showDialog(Dialog dialog);

    void dismissDialog();

    void launchActivity(Intent intent);

    void launchActivity(Intent intent, Runnable runnable);

    void showToastTip(int resId);

    void showToastTip(String tip);
}

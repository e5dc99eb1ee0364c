/*
 * Callback interface that hands a Dialog to its implementer through onDialog.
 */
package com.valsaro.inputmethod.service.assist.download.interfaces;

import android.app.Dialog;

/**
 * 对话框回调
 */
public interface DialogCallback {

    void onDialog(Dialog dialog);
}

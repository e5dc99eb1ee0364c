/*
 * Reuses NoticeDialog with the dialog_unlock_layout content, then, after the parent's onCreate,
 * sets a fixed positive button label and a corner radius of 8.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.content.Context;
import android.os.Bundle;

import com.valsaro.inputmethod.setting.view.dialog.NoticeDialog;
import com.valsaro.inputx.R;

public final class InviteDialog extends NoticeDialog {

    public InviteDialog(Context context) {
        super(context);
    }

    @Override
    public final int getContentLayoutRes() {
        return R.layout.dialog_unlock_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPositiveText("立即邀请");
        setCornerRadius(8);

    }
}

/*
 * Notice dialog with its own content layout, a single acknowledge button label and a corner radius
 * of 13; the bind page shows it on reply code 220328.
 */
package com.valsaro.inputmethod.setting.view.invitation;

import android.content.Context;
import android.os.Bundle;

import com.valsaro.inputmethod.setting.view.dialog.NoticeDialog;
import com.valsaro.inputx.R;

public final class RegisterTimeDialog extends NoticeDialog {
    public RegisterTimeDialog(Context context) {
        super(context);
    }

    @Override
    public final int getContentLayoutRes() {
        return R.layout.dialog_register_time_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPositiveText("我知道了");
        setCornerRadius(13);
    }
}

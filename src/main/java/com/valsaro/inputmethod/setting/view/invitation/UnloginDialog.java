/*
 * Notice dialog asking the user to sign in, with its own content layout, a login button label and
 * a corner radius of 13; the bind page wires its button to the login screen.
 */
package com.valsaro.inputmethod.setting.view.invitation;

import android.content.Context;
import android.os.Bundle;

import com.valsaro.inputmethod.setting.view.dialog.NoticeDialog;
import com.valsaro.inputx.R;

public final class UnloginDialog extends NoticeDialog {
    public UnloginDialog(Context context) {
        super(context);
    }

    @Override
    public final int getContentLayoutRes() {
        return R.layout.dialog_unlogin_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPositiveText("立即登录");
        setCornerRadius(13);
    }
}

/*
 * Choice dialog with the untitled content layout and a corner radius of 6 applied after base
 * creation.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valsaro.inputx.R;

public final class PlainChoiceDialog extends ChoiceDialog {
    private TextView messageView;

    public PlainChoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageView = (TextView) this.findViewById(R.id.tvMessage);
        // Runs after BaseDialog.onCreate applied the default 13, so 6 replaces it and is also
        // stored in params.
        this.setCornerRadius(6);
    }

    @Override
    protected final int getContentLayoutRes() {
        return R.layout.dialog_choice_no_title;
    }
}

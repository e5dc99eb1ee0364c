/*
 * Shows a full-screen confirmation dialog from the dialog_convert_coin layout. Its close view
 * dismisses it, and its confirm view gets whatever click listener is in confirmListener when
 * onCreate runs. The account name and tel text views are package-visible so same-package code can
 * fill them in.
 */
package com.valsaro.inputmethod.setting.view.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsaro.inputx.R;

public final class ConvertCoinDialog extends AlertDialog implements DialogInterface.OnDismissListener {

    private View closeView;

    private View confirmView;
    TextView accountNameView;
    TextView accountTelView;

    /**
     * Read once in onCreate, so it must be assigned before the dialog is first shown; assigning it
     * later does not reach the confirm view.
     */
    View.OnClickListener confirmListener;

    Context context;

    public ConvertCoinDialog(Context context) {
        super(context, R.style.GoldDialog);
        this.context = context;

    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_convert_coin);

        closeView = findViewById(R.id.vClose);
        confirmView = findViewById(R.id.tvConfirm);
        accountNameView = (TextView) findViewById(R.id.tvAccountName);
        accountTelView = (TextView) findViewById(R.id.tvAccountTel);

        closeView.setOnClickListener(view -> onCloseClick(view));
        confirmView.setOnClickListener(confirmListener);
        // Touches outside the window do not cancel the dialog, so it closes through the close view
        // or an explicit dismiss() call.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public final void show() {
        // Runs after super.show() so the dialog has been created. The current attributes are
        // copied first so the style's other settings survive, and only width, height and gravity
        // change to fill the screen.
        super.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

    }

}

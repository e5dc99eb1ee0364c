/*
 * Single-button notice dialog built on BaseDialog, whose base layout adds a close control, a
 * positive button and a content area for the subclass's layout. Close just dismisses, without
 * calling any listener. Positive text and listener live in params, so their setters work before or
 * after creation, and onCreate applies whatever was stored.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputx.R;

public abstract class NoticeDialog extends BaseDialog {
    protected Context dialogContext;
    private TextView positiveButton;
    private View closeView;
    protected LinearLayout contentView;

    public NoticeDialog(Context context) {
        super(context);
        this.dialogContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first so the base notice layout exists before its views are looked up.
        super.onCreate(savedInstanceState);
        this.closeView = this.findViewById(R.id.vClose);
        this.positiveButton = (TextView) this.findViewById(R.id.tvPositive);
        this.contentView = (LinearLayout) this.findViewById(R.id.llContent);
        LayoutInflater inflater = LayoutInflater.from(this.dialogContext);
        inflater.inflate(this.getContentLayoutRes(), this.contentView, true);
        // Not routed through bindClickListener, so no DialogInterface listener hears about a
        // close.
        this.closeView.setOnClickListener((clicked) -> {
            this.dismiss();
        });
        setTextSafely(this.positiveButton, this.params.positiveText);
        this.bindClickListener(this.positiveButton, this.params.positiveListener);
    }

    public final NoticeDialog setPositiveText(String text) {
        this.params.positiveText = text;
        setTextSafely(this.positiveButton, this.params.positiveText);
        return this;
    }

    public final NoticeDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.params.positiveListener = listener;
        this.bindClickListener(this.positiveButton, this.params.positiveListener);
        return this;
    }

    /**
     * Final, fixing the button shell for every notice subclass.
     */
    @Override
    protected final int getBaseLayoutRes() {
        return R.layout.dialog_base_notice_layout;
    }
}

/*
 * Two-button dialog built on BaseDialog. Its fixed base layout supplies positive and negative
 * buttons plus a content area, into which the subclass's content layout is inflated. Each setter
 * records its value in params and also applies it if the buttons already exist. That lets the
 * calls work before or after creation, and they can be chained.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.inputx.R;

public abstract class ChoiceDialog extends BaseDialog {
    protected Context dialogContext;
    private TextView positiveButton;
    private TextView negativeButton;
    protected LinearLayout contentView;

    public ChoiceDialog(Context context) {
        super(context);
        this.dialogContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: it inflates the base choice layout, which holds the buttons and content
        // area looked up below.
        super.onCreate(savedInstanceState);
        this.positiveButton = (TextView) this.findViewById(R.id.tvPositive);
        this.negativeButton = (TextView) this.findViewById(R.id.tvNegative);
        this.contentView = (LinearLayout) this.findViewById(R.id.llContent);
        LayoutInflater inflater = LayoutInflater.from(this.dialogContext);
        inflater.inflate(this.getContentLayoutRes(), this.contentView, true);
        this.bindClickListener(this.positiveButton, this.params.positiveListener);
        this.bindClickListener(this.negativeButton, this.params.negativeListener);
        // Unlike the setters, these calls assume the base layout contains both buttons. A text
        // never set is null and leaves its button blank.
        this.positiveButton.setText(this.params.positiveText);
        this.negativeButton.setText(this.params.negativeText);
    }

    public final ChoiceDialog setPositiveText(String text) {
        this.params.positiveText = text;
        setTextSafely(this.positiveButton, this.params.positiveText);
        return this;
    }

    public final ChoiceDialog setNegativeText(String text) {
        this.params.negativeText = text;
        setTextSafely(this.negativeButton, this.params.negativeText);
        return this;
    }

    public final ChoiceDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.params.positiveListener = listener;
        this.bindClickListener(this.positiveButton, this.params.positiveListener);
        return this;
    }

    public final ChoiceDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.params.negativeListener = listener;
        this.bindClickListener(this.negativeButton, this.params.negativeListener);
        return this;
    }

    /**
     * Final, so subclasses choose only the content layout and never the button shell.
     */
    @Override
    protected final int getBaseLayoutRes() {
        return R.layout.dialog_base_choice_layout;
    }
}

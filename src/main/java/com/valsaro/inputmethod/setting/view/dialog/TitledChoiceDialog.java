/*
 * Choice dialog with a title and a message, where a custom view can take the message's slot.
 * Title, message and custom view are stored in params and applied in onCreate, so they may be set
 * before or after the dialog is created.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.inputx.R;

public final class TitledChoiceDialog extends ChoiceDialog {
    private TextView titleView;
    private TextView messageView;

    public TitledChoiceDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, after super.onCreate, to override the default radius.
        this.setCornerRadius(6);
        this.messageView = (TextView) this.findViewById(R.id.tvMessage);
        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        setTextSafely(this.titleView, this.params.title);
        setTextSafely(this.messageView, this.params.message);
        // Runs after the message text is set, so a custom view given before creation replaces the
        // message straight away.
        this.replaceMessageView(this.params.customView);
    }

    public final TitledChoiceDialog setCustomView(View customView) {
        this.params.customView = customView;
        this.replaceMessageView(customView);
        return this;
    }

    public final TitledChoiceDialog setTitle(String title) {
        this.params.title = title;
        setTextSafely(this.titleView, this.params.title);
        return this;
    }

    public final TitledChoiceDialog setMessage(String message) {
        this.params.message = message;
        setTextSafely(this.messageView, this.params.message);
        return this;
    }

    // Puts the custom view in the message view's place
    private void replaceMessageView(View customView) {
        // Once removed, the message view has no parent, so a later call adds nothing and the first
        // custom view stays; setMessage then writes to the detached view. A customView that
        // already has a parent makes addView throw.
        if (customView != null && this.messageView != null) {
            if (this.messageView.getParent() != null) {
                ViewGroup parent = (ViewGroup) this.messageView.getParent();
                parent.removeView(this.messageView);
                // Added as the parent's last child, not at the message's former index.
                parent.addView(customView);
            }

        }
    }

    @Override
    protected final int getContentLayoutRes() {
        return R.layout.dialog_choice_with_title;
    }
}

/*
 * Notice dialog that reuses the titled choice content layout to show a title and a message. Both
 * are stored in params and applied in onCreate, so the setters work either side of creation.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valsaro.inputx.R;

public final class TitledNoticeDialog extends NoticeDialog {
    private TextView titleView;
    private TextView messageView;

    public TitledNoticeDialog(Context context) {
        super(context);
    }

    @Override
    protected final int getContentLayoutRes() {
        return R.layout.dialog_choice_with_title;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default radius that BaseDialog.onCreate applied.
        this.setCornerRadius(6);
        this.messageView = (TextView) this.findViewById(R.id.tvMessage);
        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        setTextSafely(this.titleView, this.params.title);
        setTextSafely(this.messageView, this.params.message);
    }

    /**
     * Before onCreate, titleView is null, so only params change and onCreate shows the title
     * later.
     */
    public final TitledNoticeDialog setTitle(String title) {
        this.params.title = title;
        setTextSafely(this.titleView, this.params.title);
        return this;
    }

    public final TitledNoticeDialog setMessage(String message) {
        this.params.message = message;
        setTextSafely(this.messageView, this.params.message);
        return this;
    }
}

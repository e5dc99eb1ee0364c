/*
 * Modal loading dialog showing an optional message, hidden when the message is null or empty. When
 * remainingSeconds is nonzero at show time, a Handler counts it down one step per second and
 * dismisses the dialog once it reaches zero or below.
 */
package com.valsaro.inputmethod.setting.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsaro.inputx.R;

public final class LoadingDialog extends Dialog {
    private String message = null;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the dialog must be
     * built on a looper thread such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Example: remainingSeconds 3 at show gives ticks at about 1, 2 and 3 seconds,
            // dismissing on the third. A negative value dismisses on the first tick.
            --LoadingDialog.this.remainingSeconds;
            if (LoadingDialog.this.remainingSeconds <= 0) {
                LoadingDialog.this.dismiss();
            } else {
                this.sendEmptyMessageDelayed(0, 1000L);
            }
        }
    };

    private int remainingSeconds;
    private TextView textView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Theme_Minebex_LoadingViewDialog);
        this.message = message;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        this.setCanceledOnTouchOutside(false);
        this.textView = (TextView) this.findViewById(R.id.text_loading);
        if (TextUtils.isEmpty(this.message)) {
            this.textView.setVisibility(View.GONE);
        } else {
            this.textView.setVisibility(View.VISIBLE);
            this.textView.setText(this.message);
        }

    }

    @Override
    public final void show() {
        super.show();
        // Zero means no countdown; the dialog then stays until other code dismisses it.
        if (this.remainingSeconds != 0) {
            this.handler.sendEmptyMessageDelayed(0, 1000L);
        }

    }
}

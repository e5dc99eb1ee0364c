/*
 * A non-cancelable-by-outside-touch loading dialog with an optional text line and an optional
 * self-dismiss countdown. In onCreate the text view is hidden when message is empty, or shown with
 * the message otherwise. When countdown is non-zero, show() posts a message one second out. The
 * handler then decrements countdown once per second and dismisses the dialog when it reaches zero.
 * For example, countdown 3 dismisses the dialog about three seconds after show().
 */
package com.valsaro.minebex.qrcode;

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
    private String message = null;//提示信息
    private int countdown;//倒计时
    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Minebex_LoadingViewDialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        loadingText = (TextView) findViewById(R.id.text_loading);
        // The text is chosen once, when the dialog is first created, so message must be in place
        // before the first show().
        if (TextUtils.isEmpty(message)) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(message);
        }
    }

    @Override
    public final void show() {
        super.show();
        // With countdown at 0, its default, no timer starts and the dialog stays up until
        // dismissed elsewhere.
        if (countdown != 0) {
            dismissHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 倒计时关闭助手
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Each tick runs one second after the previous one; a countdown already at or below 1
            // dismisses on the first tick.
            LoadingDialog.this.countdown--;
            if (LoadingDialog.this.countdown <= 0) {
                LoadingDialog.this.dismiss();
                return;
            }
            // The handler reschedules itself, so exactly one pending tick exists per running
            // countdown.
            sendEmptyMessageDelayed(0, 1000);
        }
    };
}

/*
 * Dialog button listener that opens a scanned QR code's text as a URI through ACTION_VIEW. It
 * starts the intent from the wrapped activity, or from the fragment when there is no activity. If
 * parsing or launching throws, it shows a long toast instead.
 */
package com.valsaro.minebex.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 二维码识别结果的点击处理
 */
public final class QrCodeClickListener implements DialogInterface.OnClickListener {

    final ActivityContext activityContext;
    final String url;

    public QrCodeClickListener(ActivityContext fCtx, String url) {
        activityContext = fCtx;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent it = new Intent();
            it.setAction("android.intent.action.VIEW");
            it.setData(Uri.parse(url));
            // When the activity is null, the fragment must be set.
            if (activityContext.activity == null) {
                activityContext.fragment.startActivity(it);
                return;
            }
            activityContext.activity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activityContext.getContext(), "无法识别的二维码", Toast.LENGTH_LONG).show();
        }

    }
}

package com.valsaro.inputmethod.setting.view.notice;

import android.content.Context;

import com.valsaro.inputmethod.webview.WebViewInputActivity;

import java.io.Serializable;

/**
 * Opens the notice of an assist task (action code 3001): its data is the page to show.
 */
public final class NoticeLauncher {

    public static void open(Context context, Serializable data) {
        WebViewInputActivity.start(context, String.valueOf(data), null, false);
    }
}

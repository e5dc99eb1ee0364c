/*
 * Base for share handlers, holding the DialogHost used to launch activities and the Context; share
 * does nothing unless a subclass overrides it.
 */
package com.valsaro.inputmethod.input.share;

import android.content.Context;

import com.valsaro.inputmethod.input.ime.DialogHost;

/**
 * @分享
 *
 *       所有分享处理器的基类
 */
public abstract class ShareHandler {

    protected DialogHost shareHost;
    protected Context context;

    public ShareHandler(DialogHost service, Context context) {
        this.shareHost = service;
        this.context = context;
    }

    public void share(String absPath) {

    }
}

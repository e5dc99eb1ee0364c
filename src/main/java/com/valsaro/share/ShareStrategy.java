/*
 * Base type for share strategies. Subclasses implement share, callers may attach a Listener and a
 * Callback, and validate is the check that ShareDecorator runs before each share.
 */
package com.valsaro.share;

import android.content.Context;
import android.text.TextUtils;


/**
 * 抽象策略，策略模式
 */
public abstract class ShareStrategy {
    public Listener listener;
    protected Callback callback;

    public interface Listener { }

    public interface Callback {
        /**
         * Receives a success flag, a platform name, the parameters used and an error message.
         */
        void onShareResult(boolean success, String platform, ShareParams params, String errMsg);
    }

    public abstract void share(Context context, ShareParams shareParams);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 分享操作前，分享参数检验，
     * 实现各自的验证逻辑
     */
    protected void validate(ShareParams shareParams) {
        // The default check needs title, url, imageUrl and description all non-empty, and any one
        // missing throws with no message. Subclasses may add checks or replace this one.
        if(TextUtils.isEmpty(shareParams.title)
                || TextUtils.isEmpty(shareParams.url)
                || TextUtils.isEmpty(shareParams.imageUrl)
                || TextUtils.isEmpty(shareParams.description)) {
            throw new IllegalArgumentException();
        }
    }
}

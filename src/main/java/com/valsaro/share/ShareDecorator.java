/*
 * Wraps one strategy so that each share first runs that strategy's validate and only then its
 * share. The listener and callback setters pass through to the wrapped strategy.
 */
package com.valsaro.share;

import android.content.Context;


/**
 * 装饰器模式
 */
public final class ShareDecorator extends ShareStrategy {
    private ShareStrategy delegate;

    public ShareDecorator(ShareStrategy strategy) {
        this.delegate = strategy;
    }

    /**
     * 先验证参数，再分享
     */
    @Override
    public final void share(Context context, ShareParams sp) {
        // A failed check throws IllegalArgumentException here, so the wrapped share is never
        // reached for bad parameters.
        delegate.validate(sp);
        delegate.share(context, sp);
    }

    @Override
    public final void setListener(Listener listener) {
        if (null != delegate) {
            delegate.setListener(listener);
        }
    }

    @Override
    public final void setCallback(Callback callback) {
        if (null != delegate) {
            delegate.setCallback(callback);
        }
    }
}

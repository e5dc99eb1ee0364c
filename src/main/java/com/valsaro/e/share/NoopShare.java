package com.valsaro.e.share;

import android.content.Context;

import com.valsaro.share.ShareParams;

/**
 * Does nothing. ShareDecorator still runs the base validation first, so empty fields still throw.
 */
public final class NoopShare extends ShareStrategy {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        // noop
    }
}

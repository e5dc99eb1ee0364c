/*
 * A share strategy that does nothing. When wrapped by the decorator, the base validation still
 * runs first.
 */
package com.valsaro.share;

import android.content.Context;


public final class NoopShare extends ShareStrategy {
    @Override
    public final void share(Context context, ShareParams shareParams) {
        // noop
    }
}

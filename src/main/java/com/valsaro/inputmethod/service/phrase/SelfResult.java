/*
 * A value holder whose item is the holder itself; release does nothing.
 */
package com.valsaro.inputmethod.service.phrase;

import com.valsaro.inputmethod.service.aidl.ValueHolder;

public final class SelfResult implements ValueHolder<Object> {
    @Override
    public final Object getItem() {
        return this;
    }

    @Override
    public final void release() {

    }
}

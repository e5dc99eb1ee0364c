/*
 * ValueHolder whose getItem returns the holder itself and whose release does nothing.
 */
package com.valsaro.inputmethod.service.core.data.gold;

import com.valsaro.inputmethod.service.aidl.ValueHolder;

public final class PassthroughHolder implements ValueHolder<Object> {

    @Override
    public final Object getItem() {
        return this;
    }

    @Override
    public final void release() {
    }
}

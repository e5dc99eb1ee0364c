/*
 * Keeps a style name for the service as a loader that loads nothing: messages are ignored, the
 * holder given to setListener is dropped and get returns the instance itself. The name is null
 * until setName is called.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.aidl.NamedProvider;
import com.valsaro.inputmethod.service.aidl.ValueHolder;

public final class MenuStyleImpl extends AsyncLoader implements NamedProvider {
    /**
     * Read and written with no locking.
     */
    private String styleName;
    
    public MenuStyleImpl(Context context, ServiceContext service) {
        super(context, service);
    }

    @Override
    public Object get() {
        return this;
    }

    @Override
    protected void dispatchMessage(int what, Message msg) {
    }

    @Override
    public void setListener(ValueHolder holder) {
        
    }

    @Override
    public void setName(String name) {
        styleName = name;
    }

    @Override
    public String getName() {
        return styleName;
    }
}

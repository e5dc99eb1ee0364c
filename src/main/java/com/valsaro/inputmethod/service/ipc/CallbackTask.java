/*
 * A loader with no DAO of its own that returns itself from get; TaskFactory builds it for task
 * type 17.
 */
package com.valsaro.inputmethod.service.ipc;

import android.content.Context;
import android.os.Message;

import com.valsaro.inputmethod.service.aidl.ValueHolder;
import com.valsaro.inputmethod.service.core.ServiceContext;
import com.valsaro.inputmethod.service.dao.DefaultDao;

public final class CallbackTask extends AsyncLoader<Object, Object, DefaultDao> {
    private ValueHolder<Object> callback;
    public CallbackTask(Context context, ServiceContext serviceContext) {
        super(context, serviceContext);
    }


    public final Object get() {
        return this;
    }

    /**
     * Only code 1 is handled: the message object must be a SingleResult, and the callback packed
     * inside it receives its result.
     */
    protected final void dispatchMessage(int what, Message message) {
        if (what == 1) {
            SingleResult result = (SingleResult) message.obj;
            result.callback.onFinish(result.result);
        }
    }

    public final void setListener(ValueHolder<Object> callback) {
        this.callback = callback;
        if( this.callback == null ){

        }
    }
}

package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.external.info.AssistInfo;

/** The terminal id read from the connected assist process (its binder's getStoredUserId). */
public final class RemoteAssistInfo implements AssistInfo {
    private final IAssistBinder binder;

    public RemoteAssistInfo(Context context, IAssistBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getUid() {
        try {
            return binder == null ? null : binder.getStoredUserId();
        } catch (RemoteException e) {
            return null;
        }
    }
}

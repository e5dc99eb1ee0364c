/*
 * Connects a remote sign-paste client to the service. registerListener stores the client's
 * listener and then asks the PhraseDataCallback registry for data, passing this object as the
 * callback. When the data arrives through the single-argument onFinish it is wrapped in a
 * MenuDataStub for the listener, or null is passed on; the three-argument onFinish does nothing.
 */
package com.valsaro.inputmethod.service.ipc;

import android.os.RemoteException;

import com.valsaro.inputmethod.service.aidl.FinishCallback;
import com.valsaro.inputmethod.service.aidl.PhraseDataCallback;
import com.valsaro.inputmethod.service.aidl.SingleCallback;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPaste;
import com.valsaro.inputmethod.service.signpaste.aidl.RemoteSignForPasteListener;

public final class RemoteCallbackAdapter extends RemoteSignForPaste.Stub implements FinishCallback, SingleCallback {
    private PhraseDataCallback registry;
    public RemoteSignForPasteListener callback;
    
    public RemoteCallbackAdapter(PhraseDataCallback registry) {
        super();
        this.registry = registry;;
    }
    
    @Override
    public void registerListener(RemoteSignForPasteListener callback) {
        // The listener is stored before the registry is asked, so a reply that comes back during
        // onDataReady already finds it.
        this.callback = callback;
        // With no registry the listener is kept but no data is ever requested.
        if (registry != null) {
            registry.onDataReady(this);
        }
    }

    @Override
    public void onFinish(Object result) {
        // The result must be a PasteSignTask or null; anything else fails the cast.
        PasteSignTask data = (PasteSignTask)result;
        // A RemoteException from the listener is swallowed and the data is not sent again.
        try {
            if (callback != null) {
                if (data != null) {
                    callback.onDataReady(new MenuDataStub(data));
                }
                else {
                    callback.onDataReady(null);
                }
            }
        }
        catch (RemoteException e) {
            //ignored
        }
    }

    @Override
    public void onFinish(boolean success, Object result, Object addition) {
    }
}

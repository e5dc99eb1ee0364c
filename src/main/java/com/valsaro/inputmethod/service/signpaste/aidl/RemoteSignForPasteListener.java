package com.valsaro.inputmethod.service.signpaste.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the main process: the quick signatures are loaded.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface RemoteSignForPasteListener extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.signpaste.aidl.IRemoteSignForPasteListener";

    void onDataReady(RemoteSignForPasteData data) throws RemoteException;

    abstract class Stub extends Binder implements RemoteSignForPasteListener {
        static final int TRANSACTION_onDataReady_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static RemoteSignForPasteListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteSignForPasteListener) return (RemoteSignForPasteListener) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDataReady_0: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteSignForPasteData arg0 = RemoteSignForPasteData.Stub.asInterface(data.readStrongBinder());
                    onDataReady(arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements RemoteSignForPasteListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDataReady(RemoteSignForPasteData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(data != null ? data.asBinder() : null);
                    remote.transact(TRANSACTION_onDataReady_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

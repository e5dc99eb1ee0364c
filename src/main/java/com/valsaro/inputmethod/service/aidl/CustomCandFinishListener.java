package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.candidate.ini.CandidateSet;

/**
 * Callback from the main process: the custom candidate-bar config, applied or loaded.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface CustomCandFinishListener extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.aidl.ICustomCandFinishListener";

    void onSelected(CandidateSet result) throws RemoteException;

    void onCancelled(CandidateSet result) throws RemoteException;

    abstract class Stub extends Binder implements CustomCandFinishListener {
        static final int TRANSACTION_onSelected_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onCancelled_1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static CustomCandFinishListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CustomCandFinishListener) return (CustomCandFinishListener) local;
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
                case TRANSACTION_onSelected_0: {
                    data.enforceInterface(DESCRIPTOR);
                    CandidateSet arg0 = data.readInt() != 0 ? CandidateSet.CREATOR.createFromParcel(data) : null;
                    onSelected(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancelled_1: {
                    data.enforceInterface(DESCRIPTOR);
                    CandidateSet arg0 = data.readInt() != 0 ? CandidateSet.CREATOR.createFromParcel(data) : null;
                    onCancelled(arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements CustomCandFinishListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSelected(CandidateSet result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onSelected_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancelled(CandidateSet result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onCancelled_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

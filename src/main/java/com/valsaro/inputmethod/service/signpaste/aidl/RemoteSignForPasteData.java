package com.valsaro.inputmethod.service.signpaste.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.clipboard.model.sign.SignForPaste;

import java.util.List;

/**
 * The quick signatures held in the main process.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface RemoteSignForPasteData extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.signpaste.aidl.IRemoteSignForPasteData";

    List<SignForPaste> getItems() throws RemoteException;

    void addItem(SignForPaste item) throws RemoteException;

    void removeItem(SignForPaste item) throws RemoteException;

    abstract class Stub extends Binder implements RemoteSignForPasteData {
        static final int TRANSACTION_getItems_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_addItem_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeItem_2 = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static RemoteSignForPasteData asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteSignForPasteData) return (RemoteSignForPasteData) local;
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
                case TRANSACTION_getItems_0: {
                    data.enforceInterface(DESCRIPTOR);
                    List<SignForPaste> result = getItems();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_addItem_1: {
                    data.enforceInterface(DESCRIPTOR);
                    SignForPaste arg0 = data.readInt() != 0 ? SignForPaste.CREATOR.createFromParcel(data) : null;
                    addItem(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeItem_2: {
                    data.enforceInterface(DESCRIPTOR);
                    SignForPaste arg0 = data.readInt() != 0 ? SignForPaste.CREATOR.createFromParcel(data) : null;
                    removeItem(arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements RemoteSignForPasteData {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<SignForPaste> getItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getItems_0, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(SignForPaste.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addItem(SignForPaste item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addItem_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeItem(SignForPaste item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_removeItem_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

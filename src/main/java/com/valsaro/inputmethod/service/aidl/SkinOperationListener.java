package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from the main process: results of layout and skin operations.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface SkinOperationListener extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.aidl.ISkinOperationListener";

    void onModeChanged(boolean show) throws RemoteException;

    void onToggled(String name, boolean checked) throws RemoteException;

    void onSkinChanged(boolean custom, int skinId) throws RemoteException;

    void onItemUpdated(String key, int code, String value) throws RemoteException;

    abstract class Stub extends Binder implements SkinOperationListener {
        static final int TRANSACTION_onModeChanged_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onToggled_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSkinChanged_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onItemUpdated_3 = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static SkinOperationListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SkinOperationListener) return (SkinOperationListener) local;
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
                case TRANSACTION_onModeChanged_0: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    onModeChanged(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onToggled_1: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    boolean arg1 = data.readInt() != 0;
                    onToggled(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSkinChanged_2: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    int arg1 = data.readInt();
                    onSkinChanged(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onItemUpdated_3: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    String arg2 = data.readString();
                    onItemUpdated(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements SkinOperationListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onModeChanged(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(show ? 1 : 0);
                    remote.transact(TRANSACTION_onModeChanged_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onToggled(String name, boolean checked) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(checked ? 1 : 0);
                    remote.transact(TRANSACTION_onToggled_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSkinChanged(boolean custom, int skinId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(custom ? 1 : 0);
                    _data.writeInt(skinId);
                    remote.transact(TRANSACTION_onSkinChanged_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onItemUpdated(String key, int code, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeInt(code);
                    _data.writeString(value);
                    remote.transact(TRANSACTION_onItemUpdated_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

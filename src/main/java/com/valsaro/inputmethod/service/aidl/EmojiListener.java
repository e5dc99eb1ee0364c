package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.expression.EmojiPack;

/**
 * Callback from the main process: expression packs added, removed, updated or reset.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface EmojiListener extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.aidl.IEmojiListener";

    void onAdd(EmojiPack pack) throws RemoteException;

    void onRemove(EmojiPack pack) throws RemoteException;

    void onUpdate(String packageName, int state) throws RemoteException;

    void onReset() throws RemoteException;

    abstract class Stub extends Binder implements EmojiListener {
        static final int TRANSACTION_onAdd_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onRemove_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUpdate_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onReset_3 = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static EmojiListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EmojiListener) return (EmojiListener) local;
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
                case TRANSACTION_onAdd_0: {
                    data.enforceInterface(DESCRIPTOR);
                    EmojiPack arg0 = data.readInt() != 0 ? EmojiPack.CREATOR.createFromParcel(data) : null;
                    onAdd(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemove_1: {
                    data.enforceInterface(DESCRIPTOR);
                    EmojiPack arg0 = data.readInt() != 0 ? EmojiPack.CREATOR.createFromParcel(data) : null;
                    onRemove(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUpdate_2: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    onUpdate(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReset_3: {
                    data.enforceInterface(DESCRIPTOR);
                    onReset();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements EmojiListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAdd(EmojiPack pack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onAdd_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRemove(EmojiPack pack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onRemove_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUpdate(String packageName, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(state);
                    remote.transact(TRANSACTION_onUpdate_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onReset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onReset_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

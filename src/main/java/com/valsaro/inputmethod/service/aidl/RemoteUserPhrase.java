package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The user-phrase store in the main process: load, edit, import and export phrase groups.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface RemoteUserPhrase extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.data.interfaces.IRemoteUserPhrase";

    void registerSyncCallback(RemoteNewUserPhraseData data) throws RemoteException;

    void registerSyncCallback(RemoteUserGroupItem group) throws RemoteException;

    void addPhraseGroup(RemoteUserPhraseGroupData groups, RemoteUserPhraseOperaterListener listener) throws RemoteException;

    void registerListener(RemoteUserPhraseListener listener) throws RemoteException;

    void removePhrase(String fileName, int format, RemoteUserPhraseOperaterListener listener) throws RemoteException;

    void updatePhrase(String fileName, int format, boolean isImport, RemoteUserPhraseOperaterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements RemoteUserPhrase {
        static final int TRANSACTION_registerStateCallback_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerSyncCallback_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addPhraseGroup_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerListener_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removePhrase_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_updatePhrase_5 = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static RemoteUserPhrase asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteUserPhrase) return (RemoteUserPhrase) local;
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
                case TRANSACTION_registerStateCallback_0: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteNewUserPhraseData arg0 = RemoteNewUserPhraseData.Stub.asInterface(data.readStrongBinder());
                    registerSyncCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSyncCallback_1: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteUserGroupItem arg0 = RemoteUserGroupItem.Stub.asInterface(data.readStrongBinder());
                    registerSyncCallback(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPhraseGroup_2: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteUserPhraseGroupData arg0 = RemoteUserPhraseGroupData.Stub.asInterface(data.readStrongBinder());
                    RemoteUserPhraseOperaterListener arg1 = RemoteUserPhraseOperaterListener.Stub.asInterface(data.readStrongBinder());
                    addPhraseGroup(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener_3: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteUserPhraseListener arg0 = RemoteUserPhraseListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePhrase_4: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    RemoteUserPhraseOperaterListener arg2 = RemoteUserPhraseOperaterListener.Stub.asInterface(data.readStrongBinder());
                    removePhrase(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updatePhrase_5: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    int arg1 = data.readInt();
                    boolean arg2 = data.readInt() != 0;
                    RemoteUserPhraseOperaterListener arg3 = RemoteUserPhraseOperaterListener.Stub.asInterface(data.readStrongBinder());
                    updatePhrase(arg0, arg1, arg2, arg3);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements RemoteUserPhrase {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerSyncCallback(RemoteNewUserPhraseData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(data != null ? data.asBinder() : null);
                    remote.transact(TRANSACTION_registerStateCallback_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSyncCallback(RemoteUserGroupItem group) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(group != null ? group.asBinder() : null);
                    remote.transact(TRANSACTION_registerSyncCallback_1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPhraseGroup(RemoteUserPhraseGroupData groups, RemoteUserPhraseOperaterListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(groups != null ? groups.asBinder() : null);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_addPhraseGroup_2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(RemoteUserPhraseListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removePhrase(String fileName, int format, RemoteUserPhraseOperaterListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeInt(format);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_removePhrase_4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updatePhrase(String fileName, int format, boolean isImport, RemoteUserPhraseOperaterListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeInt(format);
                    _data.writeInt(isImport ? 1 : 0);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_updatePhrase_5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The user-phrase groups held in the main process.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface RemoteUserPhraseGroupData extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.data.interfaces.IRemoteUserPhraseGroupData";

    int getGroupCount() throws RemoteException;

    RemoteNewUserPhraseData getPhraseGroup(int groupIndex, int phraseIndex) throws RemoteException;

    RemoteUserGroupItem getGroupInfo(int groupIndex) throws RemoteException;

    void renamePhrase(int groupIndex, int phraseIndex, String content) throws RemoteException;

    void setGroupData(int groupIndex, RemoteUserGroupItem group) throws RemoteException;

    void setGroupName(int groupIndex, String name) throws RemoteException;

    void addGroup(String name) throws RemoteException;

    void deleteGroup(int groupIndex) throws RemoteException;

    void swapPhrases(int from, int to) throws RemoteException;

    void setGroupNote(int groupIndex, String note) throws RemoteException;

    String getGroupName(int groupIndex) throws RemoteException;

    int getPhraseCount(int groupIndex) throws RemoteException;

    int getGroupSize(int groupIndex) throws RemoteException;

    abstract class Stub extends Binder implements RemoteUserPhraseGroupData {
        static final int TRANSACTION_getGroupCount_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getPhraseGroup_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getGroupInfo_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_renamePhrase_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setGroupData_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setGroupName_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addGroup_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_deleteGroup_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_swapPhrases_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setGroupNote_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getGroupName_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getPhraseCount_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getGroupSize_12 = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static RemoteUserPhraseGroupData asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteUserPhraseGroupData) return (RemoteUserPhraseGroupData) local;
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
                case TRANSACTION_getGroupCount_0: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getGroupCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPhraseGroup_1: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    RemoteNewUserPhraseData result = getPhraseGroup(arg0, arg1);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getGroupInfo_2: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    RemoteUserGroupItem result = getGroupInfo(arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_renamePhrase_3: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    String arg2 = data.readString();
                    renamePhrase(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGroupData_4: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    RemoteUserGroupItem arg1 = RemoteUserGroupItem.Stub.asInterface(data.readStrongBinder());
                    setGroupData(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGroupName_5: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    setGroupName(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addGroup_6: {
                    data.enforceInterface(DESCRIPTOR);
                    String arg0 = data.readString();
                    addGroup(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteGroup_7: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    deleteGroup(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_swapPhrases_8: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    swapPhrases(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGroupNote_9: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String arg1 = data.readString();
                    setGroupNote(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getGroupName_10: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    String result = getGroupName(arg0);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getPhraseCount_11: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int result = getPhraseCount(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getGroupSize_12: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int result = getGroupSize(arg0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements RemoteUserPhraseGroupData {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getGroupCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getGroupCount_0, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RemoteNewUserPhraseData getPhraseGroup(int groupIndex, int phraseIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeInt(phraseIndex);
                    remote.transact(TRANSACTION_getPhraseGroup_1, _data, _reply, 0);
                    _reply.readException();
                    return RemoteNewUserPhraseData.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RemoteUserGroupItem getGroupInfo(int groupIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    remote.transact(TRANSACTION_getGroupInfo_2, _data, _reply, 0);
                    _reply.readException();
                    return RemoteUserGroupItem.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void renamePhrase(int groupIndex, int phraseIndex, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeInt(phraseIndex);
                    _data.writeString(content);
                    remote.transact(TRANSACTION_renamePhrase_3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGroupData(int groupIndex, RemoteUserGroupItem group) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeStrongBinder(group != null ? group.asBinder() : null);
                    remote.transact(TRANSACTION_setGroupData_4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGroupName(int groupIndex, String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_setGroupName_5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addGroup(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    remote.transact(TRANSACTION_addGroup_6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteGroup(int groupIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    remote.transact(TRANSACTION_deleteGroup_7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void swapPhrases(int from, int to) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeInt(to);
                    remote.transact(TRANSACTION_swapPhrases_8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGroupNote(int groupIndex, String note) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    _data.writeString(note);
                    remote.transact(TRANSACTION_setGroupNote_9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getGroupName(int groupIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    remote.transact(TRANSACTION_getGroupName_10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getPhraseCount(int groupIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    remote.transact(TRANSACTION_getPhraseCount_11, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getGroupSize(int groupIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(groupIndex);
                    remote.transact(TRANSACTION_getGroupSize_12, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Exposes a group of user phrase entries across processes through Android Binder, using the same
 * Stub/Proxy pattern as the single-entry interface. A caller gets a RemoteUserGroupItem from
 * Stub.asInterface, reads group-level values (id, enabled flag, size), and addresses members by an
 * int index or position passed in each call. getItem hands back each member as its own binder
 * object, which the caller turns into a RemoteNewUserPhraseData through that interface's
 * asInterface. After that, every read or write on the entry is a separate call to the implementing
 * object. Stub and Proxy share the descriptor and the eleven TRANSACTION_ codes, which must agree
 * on both ends.
 */
package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface for a group of user phrases. */
public interface RemoteUserGroupItem extends IInterface {
    /**
     * Through a Proxy each method is one blocking transaction. Index and position values pass
     * through here unchecked, so their valid range and out-of-range behaviour are whatever the
     * implementing subclass enforces.
     */
    boolean isEnabled() throws RemoteException;

    String getName(int itemIndex) throws RemoteException;

    /**
     * May return null: the Stub then writes a null binder, and the Proxy's asInterface turns it
     * back into null.
     */
    RemoteNewUserPhraseData getItem(int itemIndex) throws RemoteException;

    int getSize() throws RemoteException;

    int getGroupId() throws RemoteException;

    void clear() throws RemoteException;

    void setGroupId(int groupId) throws RemoteException;

    void removeItem(int itemIndex) throws RemoteException;

    /**
     * Both put methods send the int first and the String second, and the Stub reads them back in
     * that order. Reordering the parameters on only one side would misread the Parcel.
     */
    void putPhrase(int position, String pinyin) throws RemoteException;

    void putAlias(int position, String listName) throws RemoteException;

    void setPinned(int position) throws RemoteException;

    /**
     * Implementations extend this class and implement the eleven methods; onTransact dispatches
     * incoming codes to them after checking the interface token.
     */
    public static abstract class Stub extends Binder implements RemoteUserGroupItem {

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it and
            // same-process callers bypass Parcels.
            this.attachInterface(this, "com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
        }

        /**
         * A null binder yields null. Otherwise a local object is returned as-is, and a remote one
         * is wrapped in a new Proxy on every call.
         */
        public static RemoteUserGroupItem asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface queryLocalInterface = obj.queryLocalInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
            if (queryLocalInterface != null && queryLocalInterface instanceof RemoteUserGroupItem) {
                return (RemoteUserGroupItem) queryLocalInterface;
            } else {
                return new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int i) throws RemoteException {
            // Stays true unless the code falls through to Binder's default handling.
            boolean handled = true;

            switch (code) {
                // Descriptor query from the framework; no token check is made for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    break;

                case TRANSACTION_getGroupId:
                    // Every other case rejects a Parcel whose interface token does not match this
                    // descriptor before touching any arguments.
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    int groupId = getGroupId();
                    // writeNoException comes before the value because Proxy.getGroupId reads the
                    // exception header first, then the int.
                    reply.writeNoException();
                    reply.writeInt(groupId);
                    break;

                case TRANSACTION_setGroupId:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    setGroupId(data.readInt());
                    reply.writeNoException();
                    break;

                case TRANSACTION_clear:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    // clear takes no arguments, so only the token is read from data.
                    clear();
                    reply.writeNoException();
                    break;

                case TRANSACTION_getSize:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    int sz = getSize();
                    reply.writeNoException();
                    reply.writeInt(sz);
                    break;

                case TRANSACTION_getItem:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    RemoteNewUserPhraseData item = getItem(data.readInt());
                    reply.writeNoException();
                    // Sends the entry's binder rather than its fields, so the caller gets a live
                    // handle whose accessors run in this process. A null item passes through as a
                    // null binder.
                    reply.writeStrongBinder(item != null ? item.asBinder() : null);
                    break;

                case TRANSACTION_getName:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    String name = getName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(name);
                    break;

                case TRANSACTION_isEnabled:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    boolean b = isEnabled();
                    reply.writeNoException();
                    // Booleans travel as ints: 1 for true and 0 for false.
                    reply.writeInt(b ? 1 : 0);
                    break;

                case TRANSACTION_putPhrase:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    // Java evaluates arguments left to right, so readInt runs before readString,
                    // matching the Proxy's write order.
                    putPhrase(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;

                case TRANSACTION_putAlias:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    putAlias(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;

                case TRANSACTION_removeItem:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    removeItem(data.readInt());
                    reply.writeNoException();
                    break;

                case TRANSACTION_setPinned:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    setPinned(data.readInt());
                    reply.writeNoException();
                    break;

                default:
                    // Unknown codes go to Binder.onTransact, and its result becomes the return
                    // value.
                    handled = super.onTransact(code, data, reply, i);
            }

            return handled;
        }

        /**
         * Offsets 0 through 10 from FIRST_CALL_TRANSACTION, each used exactly once. Declaration
         * order is irrelevant, but changing an offset on only one side sends calls to a different
         * method.
         */
        private static final int TRANSACTION_isEnabled = FIRST_CALL_TRANSACTION + 6;
        private static final int TRANSACTION_getSize = FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_putAlias = FIRST_CALL_TRANSACTION + 8;
        private static final int TRANSACTION_putPhrase = FIRST_CALL_TRANSACTION + 7;
        private static final int TRANSACTION_setGroupId = FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_getGroupId = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_getName = FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_setPinned = FIRST_CALL_TRANSACTION + 10;
        private static final int TRANSACTION_clear = FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getItem = FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_removeItem = FIRST_CALL_TRANSACTION + 9;

        /**
         * Client-side implementation that serializes each call into a Parcel and sends it over the
         * wrapped binder. It caches nothing, so every call reaches the implementing object.
         */
        static final class Proxy implements RemoteUserGroupItem {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final int getGroupId() throws RemoteException {
                // Both Parcels come from a pool and are returned in finally, even if transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    // Flag 0 makes the call synchronous: it waits for the remote reply.
                    this.remote.transact(TRANSACTION_getGroupId, data, reply, 0);

                    // Rethrows an exception recorded by the remote side before any result is read.
                    reply.readException();
                    int groupId = reply.readInt();

                    return groupId;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void setGroupId(int groupId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(groupId);
                    this.remote.transact(TRANSACTION_setGroupId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    this.remote.transact(TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final int getSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    // The size is fetched fresh on each call, so it can differ between two calls
                    // if the group changes in between.
                    this.remote.transact(TRANSACTION_getSize, data, reply, 0);
                    reply.readException();

                    int sz = reply.readInt();
                    return sz;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final RemoteNewUserPhraseData getItem(int itemIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(itemIndex);
                    this.remote.transact(TRANSACTION_getItem, data, reply, 0);
                    reply.readException();

                    // readStrongBinder may yield null, which asInterface returns as null. A binder
                    // from this same process comes back as the implementing object; otherwise it
                    // comes back as a RemoteNewUserPhraseData proxy.
                    RemoteNewUserPhraseData item = RemoteNewUserPhraseData.Stub.asInterface(reply.readStrongBinder());
                    return item;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final String getName(int itemIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(itemIndex);
                    this.remote.transact(TRANSACTION_getName, data, reply, 0);
                    reply.readException();

                    // Read after the exception header, in the same order onTransact writes
                    // writeNoException and then writeString.
                    String name = reply.readString();
                    return name;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void removeItem(int itemIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(itemIndex);
                    // Sends only the index; whether later indexes shift afterwards is up to the
                    // implementation.
                    this.remote.transact(TRANSACTION_removeItem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    this.remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();

                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void putPhrase(int position, String pinyin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(position);
                    // The String follows the int, which is the order onTransact reads them.
                    data.writeString(pinyin);
                    this.remote.transact(TRANSACTION_putPhrase, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void putAlias(int position, String listName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(position);
                    // Same int-then-String layout as putPhrase; only the transaction code differs.
                    data.writeString(listName);
                    this.remote.transact(TRANSACTION_putAlias, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void setPinned(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteUserGroupItem");
                    data.writeInt(position);
                    // Passes only the position. The reply carries no value, only the exception
                    // header read next.
                    this.remote.transact(TRANSACTION_setPinned , data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

        }
    }
}

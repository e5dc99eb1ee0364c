/*
 * Exposes one phrase record across processes through Android Binder: a text plus three int values
 * (weight, timestamp, frequency). Callers get an instance from Stub.asInterface. In the same
 * process they receive the implementing object itself; elsewhere they receive a Proxy that packs
 * each call into a Parcel, sends it with a transaction code, and unpacks the reply. The receiving
 * Stub's onTransact maps that code back to the matching method of the concrete subclass and writes
 * the result. Proxy and Stub share the descriptor string and the TRANSACTION_ constants, so both
 * sides must be built from the same definitions or calls land on the wrong method.
 */
package com.valsaro.inputmethod.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a single user phrase entry.
 */
public interface RemoteNewUserPhraseData extends IInterface {
    /**
     * When reached through a Proxy, each of these methods is one blocking round trip. A
     * RemoteException reports either a failed transaction or an exception rethrown from the other
     * side.
     */
    void setPhrase(String phrase) throws RemoteException;

    String getPhrase() throws RemoteException;

    void setWeight(int weight) throws RemoteException;

    int getWeight() throws RemoteException;

    void setTimestamp(int timestamp) throws RemoteException;

    int getTimestamp() throws RemoteException;

    void setFrequency(int frequency) throws RemoteException;

    int getFrequency() throws RemoteException;

    /**
     * Implementations extend this class and supply the eight accessors. The Binder machinery calls
     * onTransact for incoming transactions, and this class dispatches them to those accessors.
     */
    public static abstract class Stub extends Binder implements RemoteNewUserPhraseData {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this same binder return this
            // object, which asInterface relies on to skip parceling within one process.
            this.attachInterface(this, "com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
        }

        /**
         * Returns null for a null binder, so callers must null-check before use.
         */
        public static RemoteNewUserPhraseData asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface queryLocalInterface = obj.queryLocalInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
            // A local hit means caller and implementation share a process, so the object is used
            // directly and no Parcel is built.
            if (queryLocalInterface != null && queryLocalInterface instanceof RemoteNewUserPhraseData) {
                return (RemoteNewUserPhraseData) queryLocalInterface;
            } else {
                // Any other binder is wrapped without checking the descriptor here. A mismatch
                // shows up only when the receiving side's enforceInterface compares the token the
                // Proxy writes.
                return new RemoteNewUserPhraseData.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token, then reads arguments in the exact order the
         * Proxy wrote them, then calls the subclass method. It writes writeNoException before any
         * result because the Proxy calls readException before reading the value. Returning true
         * tells Binder the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int i) throws RemoteException {
            boolean handled = true;

            switch (code) {
                // Answers the framework's descriptor query without an interface token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    break;

                case TRANSACTION_setPhrase:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    setPhrase(data.readString());
                    reply.writeNoException();
                    break;

                case TRANSACTION_getPhrase:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");

                    String phrase = getPhrase();
                    reply.writeNoException();
                    reply.writeString(phrase);
                    break;

                case TRANSACTION_setWeight:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    setWeight(data.readInt());
                    reply.writeNoException();
                    break;

                case TRANSACTION_getWeight:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");

                    int weight = getWeight();
                    reply.writeNoException();
                    reply.writeInt(weight);
                    break;

                case TRANSACTION_setTimestamp:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    setTimestamp(data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getTimestamp:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");

                    int timestamp = getTimestamp();
                    reply.writeNoException();
                    reply.writeInt(timestamp);
                    break;

                case TRANSACTION_setFrequency:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    setFrequency(data.readInt());
                    reply.writeNoException();
                    break;

                case TRANSACTION_getFrequency:
                    data.enforceInterface("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");

                    int frequency = getFrequency();
                    reply.writeNoException();
                    reply.writeInt(frequency);
                    break;

                default:
                    // Unknown codes go to Binder's own handling, and its return value is passed
                    // through unchanged.
                    handled = super.onTransact(code, data, reply, i);
            }

            return handled;
        }

        /**
         * The codes are fixed offsets 0 through 7 from FIRST_CALL_TRANSACTION, with no gaps or
         * repeats. Declaration order does not matter, but changing an offset on only one side of a
         * connection routes calls to the wrong method; for example, a client still sending +1 for
         * setWeight would reach whatever the other side now maps to +1.
         */
        private static final int TRANSACTION_setWeight = FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_getFrequency = FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_setTimestamp = FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_getWeight = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_setFrequency = FIRST_CALL_TRANSACTION + 5;
        private static final int TRANSACTION_getPhrase = FIRST_CALL_TRANSACTION + 6;
        private static final int TRANSACTION_getTimestamp = FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_setPhrase = FIRST_CALL_TRANSACTION + 7;

        /**
         * Client-side implementation that forwards each call over the wrapped binder; it holds no
         * phrase data of its own.
         */
        static final class Proxy implements RemoteNewUserPhraseData {
            private IBinder remote;

            Proxy(IBinder remote) {
                // The binder is stored as given; asInterface only constructs a Proxy after ruling
                // out null.
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void setPhrase(String phrase) throws RemoteException {
                // Parcels come from a shared pool, hence the recycle calls in finally. These
                // return both Parcels even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    data.writeString(phrase);
                    // Flag 0 makes the call synchronous: transact waits until the Stub's
                    // onTransact has filled reply.
                    this.remote.transact(TRANSACTION_setPhrase, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply; a void setter
                    // reads nothing else back.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final String getPhrase() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    this.remote.transact(TRANSACTION_getPhrase, data, reply, 0);

                    reply.readException();
                    // Read only after readException, matching the Stub's order of writeNoException
                    // then writeString. A null phrase on the far side comes back as null.
                    String obj = reply.readString();

                    return obj;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void setWeight(int weight) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    data.writeInt(weight);
                    this.remote.transact(TRANSACTION_setWeight, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getWeight() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    this.remote.transact(TRANSACTION_getWeight, data, reply, 0);
                    reply.readException();

                    // The int is read after the exception header, from the same position where
                    // onTransact wrote getWeight's result.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setTimestamp(int timestamp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    // Written after the interface token, in the same order onTransact reads it
                    // with readInt.
                    data.writeInt(timestamp);
                    this.remote.transact(TRANSACTION_setTimestamp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    this.remote.transact(TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();

                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setFrequency(int frequency) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    // The frequency travels as a 32-bit int, so any value, including a negative
                    // one, arrives unchanged.
                    data.writeInt(frequency);
                    this.remote.transact(TRANSACTION_setFrequency, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getFrequency() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.valsaro.inputmethod.service.data.interfaces.IRemoteNewUserPhraseData");
                    this.remote.transact(TRANSACTION_getFrequency, data, reply, 0);
                    reply.readException();

                    // Returned from inside try; the finally block still recycles both Parcels
                    // after the value has been read.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}

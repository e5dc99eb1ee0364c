/*
 * Binder interface that carries a single onOperationResult call across processes. A caller holding
 * an IBinder uses asInterface and gets either the local object or a proxy. The proxy writes the
 * interface token and the five arguments into a Parcel, transacts, and rethrows any exception
 * reported by the other side. On the receiving side, the stub's onTransact checks the token, reads
 * the same arguments in the same order and calls onOperationResult. Both ends depend on the shared
 * descriptor string and on the transaction code.
 */
package com.valsaro.inputmethod.service.assist.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OperationResultListener extends IInterface {

    static abstract class OperationResultListenerStub extends Binder implements OperationResultListener {

        /**
         * Attaching the descriptor lets queryLocalInterface hand this object back to callers in
         * the same process.
         */
        public OperationResultListenerStub() {
            attachInterface(this, INTERFACE_DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and returns the object itself when it lives in this
         * process. Otherwise it returns a proxy that marshals every call.
         */
        public static OperationResultListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(INTERFACE_DESCRIPTOR);
            if (iin != null && iin instanceof OperationResultListener)
                return (OperationResultListener) iin;
            return new OperationResultListenerProxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(INTERFACE_DESCRIPTOR);
                    return true;
                case TRANSACTION_OnOperationResult:
                    // Rejects parcels whose interface token does not equal this descriptor.
                    data.enforceInterface(INTERFACE_DESCRIPTOR);
                    // Fields are read in the proxy's write order: body, operation, requestId,
                    // className, resultClassName. Reordering either side breaks the call.
                    String body = data.readString();
                    int operation = data.readInt();
                    long requestId = data.readLong();
                    String className = data.readString();
                    String resultClassName = data.readString();
                    this.onOperationResult(body, operation, requestId, className, resultClassName);
                    // Writing "no exception" lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
            }
            // Codes other than these two fall to Binder's default handling.
            return super.onTransact(code, data, reply, flag);
        }

        /**
         * Client side. Each call is a synchronous transaction with flags 0, so it blocks until the
         * receiving onTransact returns.
         */
        static final class OperationResultListenerProxy implements OperationResultListener {
            private IBinder remote;

            OperationResultListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onOperationResult(String body, int operation, long requestId, String className, String resultClassName) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    data.writeString(body);
                    data.writeInt(operation);
                    data.writeLong(requestId);
                    data.writeString(className);
                    data.writeString(resultClassName);
                    remote.transact(TRANSACTION_OnOperationResult, data, _reply, 0);
                    // Rethrows an exception that the other side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Must be identical on both ends, because the token written by the proxy is checked against
     * it.
     */
    public static final String INTERFACE_DESCRIPTOR = "com.valsaro.inputmethod.service.assist.blc.interfaces.IOperationResultListener";

    /**
     * The only call code, the first one available to user transactions.
     */
    static final int TRANSACTION_OnOperationResult = IBinder.FIRST_CALL_TRANSACTION;

    public void onOperationResult(String body, int operation, long requestId, String className, String resultClassName) throws RemoteException;
}

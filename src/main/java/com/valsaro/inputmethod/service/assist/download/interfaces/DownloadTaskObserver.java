/*
 * Binder IPC contract for reporting download task events (added, updated, paused, finished) across
 * processes. A receiver extends Stub, whose onTransact unpacks each incoming call and dispatches
 * it to the matching abstract method. A sender obtains an instance through asInterface, which
 * returns the Stub itself within the same process or a Proxy around a remote binder. Every call
 * writes the descriptor token, a presence flag, and then the parcelled DownloadTaskInfo. Proxy and
 * Stub must agree on the descriptor, the transaction codes and this layout for calls to reach the
 * right method.
 */
package com.valsaro.inputmethod.service.assist.download.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.assist.download.DownloadTaskInfo;

/**
 * 下载任务回调注册接口，监听各种下载状况
 *
 */
public interface DownloadTaskObserver extends IInterface {
    /**
     * Receiving side that implementers extend; the Binder machinery calls its onTransact for each
     * incoming transaction.
     */
    abstract class Stub extends Binder implements DownloadTaskObserver {

        /**
         * Token that Proxy writes and enforceInterface checks on arrival; enforceInterface throws
         * a SecurityException if the two sides use different strings.
         */
        private static final String DESCRIPTOR = "com.valsaro.inputmethod.service.assist.download.interfaces.IDownloadTaskObserver";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact pick
         * methods by them; renumbering only one side would send calls to the wrong callback.
         */
        static final int TRANSACTION_onTaskAdded = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onTaskUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onTaskPaused = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onTaskFinished = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so same-process callers skip parcelling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a DownloadTaskObserver interface, generating a
         * proxy if needed.
         */
        public static DownloadTaskObserver asInterface(IBinder obj) {
            // A missing binder yields no observer rather than a Proxy wrapping null.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and already implements the
            // interface, so it is returned as is; otherwise calls must travel through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DownloadTaskObserver))) {
                return ((DownloadTaskObserver) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query so a client can learn which interface
                // this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTaskAdded: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo _arg0;
                    // The leading int mirrors Proxy's writeInt(1)/writeInt(0): nonzero means a
                    // DownloadTaskInfo follows, and zero means the sender passed null, so the
                    // callback receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = DownloadTaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTaskAdded(_arg0);
                    // Writes the empty exception header that Proxy's readException expects before
                    // any result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DownloadTaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTaskUpdated(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DownloadTaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTaskPaused(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTaskInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = DownloadTaskInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTaskFinished(_arg0);
                    reply.writeNoException();
                    return true;
                }
                // Codes not handled here, including unknown ones, go to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        static final class Proxy implements DownloadTaskObserver {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onTaskAdded(DownloadTaskInfo info) throws RemoteException {
                // Both parcels come from the pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, so the caller waits until the receiver's
                    // onTaskAdded has run and replied.
                    remote.transact(TRANSACTION_onTaskAdded, data, reply, 0);
                    // Rethrows on this side any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onTaskUpdated(DownloadTaskInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same layout as onTaskAdded; only the transaction code differs, so it reaches
                    // onTaskUpdated.
                    remote.transact(TRANSACTION_onTaskUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onTaskPaused(DownloadTaskInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same layout again, sent under the paused code.
                    remote.transact(TRANSACTION_onTaskPaused, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onTaskFinished(DownloadTaskInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same layout again, sent under the finished code.
                    remote.transact(TRANSACTION_onTaskFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Through Proxy, each of these callbacks can arrive with null info when the sender passed
     * null.
     */
    void onTaskAdded(DownloadTaskInfo info) throws RemoteException;

    void onTaskUpdated(DownloadTaskInfo info) throws RemoteException;

    void onTaskPaused(DownloadTaskInfo info) throws RemoteException;

    void onTaskFinished(DownloadTaskInfo info) throws RemoteException;
}

package com.valsaro.inputmethod.service.assist.notice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valsaro.inputmethod.service.assist.task.model.DownloadTask;

/**
 * Callback from the assist process: a notice task to show, or none.
 * Hand-written binder interface: both processes must use the same descriptor, codes and
 * parcel order. A binder owned by this process is called directly, with no parceling.
 */
public interface NoticeListener extends IInterface {
    String DESCRIPTOR = "com.valsaro.inputmethod.service.assist.notice.INoticeListener";

    void onNotice(DownloadTask task, boolean inStartInput) throws RemoteException;

    abstract class NoticeListenerStub extends Binder implements NoticeListener {
        static final int TRANSACTION_onNotice_0 = IBinder.FIRST_CALL_TRANSACTION + 0;

        public NoticeListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null gives null; a local binder gives its own object; anything else a Proxy. */
        public static NoticeListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof NoticeListener) return (NoticeListener) local;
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
                case TRANSACTION_onNotice_0: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadTask arg0 = data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null;
                    boolean arg1 = data.readInt() != 0;
                    onNotice(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements NoticeListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNotice(DownloadTask task, boolean inStartInput) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (task != null) {
                        _data.writeInt(1);
                        task.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(inStartInput ? 1 : 0);
                    remote.transact(TRANSACTION_onNotice_0, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

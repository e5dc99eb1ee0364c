/*
 * Tracks a bound Android service connection for subclasses that supply onBind and onUnbind and
 * give the system a RemoteServiceConnection. The connection callbacks store the binder and flip
 * the connected flag, and setConnected notifies registered ConnectionListeners only on real
 * changes. checkConnected binds lazily when disconnected, and when the stored binder has died it
 * reports the disconnect and calls onBind again if still bound. unbind resets all state and drops
 * the listeners without notifying them.
 */
package com.valsaro.inputmethod.serviceconn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valsaro.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class RemoteService extends RefCountedService {
    private static final String TAG = "g";
    private IBinder binder;
    private List<ConnectionListener> listeners;
    private boolean connected;
    /**
     * True once onBind has been issued, until unbind or a lost connection clears it.
     */
    private boolean bound;

    private synchronized void setConnected(boolean connected) {

        if (this.connected == connected) {
            return;
        }

        this.connected = connected;

        if (listeners != null) {
            // Listeners are called on a copy, so one may add or remove listeners from inside its
            // callback.
            List<ConnectionListener> list = new ArrayList<>(listeners);
            for (ConnectionListener l : list) {
                if (l == null) continue;
                if (connected) l.onConnected();
                else l.onDisconnected();
            }
        }
    }

    protected abstract void onConnecting();

    public final synchronized void addListener(ConnectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // A listener added while connected gets onConnected at once, even if it was already
        // registered; otherwise this call may start a bind.
        if (checkConnected()) {
            listener.onConnected();
        }
    }

    public final synchronized void removeListener(ConnectionListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public synchronized boolean checkConnected() {

        if (!connected) {
            bind();
        } else {
            if (binder != null && !binder.isBinderAlive()) {
                binder = null;
                setConnected(false);

                // The service is still bound but its binder is dead, so onBind is called directly
                // to reconnect; bind() would skip the call because bound is true.
                if (bound) {
                    onBind();
                }
            }
        }

        return connected;
    }

    public final void bind() {

        if (!bound) {
            onBind();
            bound = true;
        }
    }

    public final void unbind() {
        if (bound) {
            bound = false;
            // Cleared directly rather than through setConnected, so listeners get no
            // onDisconnected before they are dropped.
            connected = false;
            onUnbind();
            listeners = null;
            binder = null;
        }
    }

    protected abstract void onBind();

    protected abstract void onUnbind();

    public abstract class RemoteServiceConnection implements ServiceConnection {
        protected RemoteServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.info(TAG, "remote service connected: " + service + " name: " + name.getClassName());
            // The subclass hook runs before the binder is stored, then onServiceBound runs, and
            // listeners hear about the connection last.
            onConnecting();
            binder = service;
            onServiceBound(service);
            setConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            setConnected(false);
            // Clearing bound lets the next bind or checkConnected call onBind again.
            bound = false;
            onServiceLost();
        }

        protected abstract void onServiceLost();

        protected abstract void onServiceBound(IBinder binder);
    }
}

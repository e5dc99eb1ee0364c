package com.valsaro.inputmethod.service.assist.settings;

import android.os.RemoteException;

import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;

/**
 * The assist process's settings seen from another process, through its binder. A remote failure
 * reads as the default and drops the write.
 */
public final class RemoteSettingsStore implements SettingsStore {
    private final IAssistBinder binder;

    public RemoteSettingsStore(IAssistBinder binder) {
        this.binder = binder;
    }

    @Override
    public String getString(String key) {
        try {
            return binder.getString(key);
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        try {
            return binder.getBoolean(key, def);
        } catch (RemoteException e) {
            return def;
        }
    }

    @Override
    public void setString(String key, String value) {
        try {
            binder.setString(key, value);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setBoolean(String key, boolean value) {
        try {
            binder.setBoolean(key, value);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setInt(String key, int value) {
        try {
            binder.setInt(key, value);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setLong(String key, long value) {
        try {
            binder.setLong(key, value);
        } catch (RemoteException e) {
        }
    }
}

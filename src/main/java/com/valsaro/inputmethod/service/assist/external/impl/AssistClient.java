/*
 * Wraps a binding to AssistService so callers can read and write its settings and reach its
 * download, stats and request helpers. The connection callback stores the IAssistBinder proxy, and
 * every getter checks checkConnected before using it, so calls made while unbound return null, 0
 * or false. Helpers built on the proxy are created on first use and cached in fields until
 * releaseResources tears them down or resetState drops them. The typed settings accessors all go
 * through getPreferenceApi, storing objects as Gson JSON strings under fixed keys. The router from
 * getAssistApi is kept in callbackStub and registered with the service so remote responses reach
 * RequestSender.
 */
package com.valsaro.inputmethod.service.assist.external.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.valsaro.common.util.config.GsonUtil;
import com.valsaro.inputmethod.service.assist.remote.RequestSender;
import com.valsaro.inputmethod.service.assist.callback.DownloadService;
import com.valsaro.inputmethod.service.assist.device.DeviceInfo;
import com.valsaro.inputmethod.service.assist.download.DownloadHelper;
import com.valsaro.inputmethod.service.assist.download.interfaces.DownloadTaskService;
import com.valsaro.inputmethod.service.assist.external.binder.AssistMarker;
import com.valsaro.inputmethod.service.assist.external.binder.GetConfigCallBack;
import com.valsaro.inputmethod.service.assist.external.binder.IAssistBinder;
import com.valsaro.inputmethod.service.assist.external.binder.LoginProvider;
import com.valsaro.inputmethod.service.assist.external.info.AssistInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.UserInfo;
import com.valsaro.inputmethod.service.assist.http.request.model.login.LoginResponse;
import com.valsaro.inputmethod.service.assist.menu.DownloadServiceClient;
import com.valsaro.inputmethod.service.assist.settings.api.SettingsStore;
import com.valsaro.inputmethod.service.assist.settings.RemoteSettingsStore;
import com.valsaro.inputmethod.service.assist.update.UpdateCallback;
import com.valsaro.inputmethod.service.main.ClientCallback;
import com.valsaro.inputmethod.service.main.ServiceCallback;
import com.valsaro.inputmethod.serviceconn.RemoteService;

/**
 * Assist module api
 * <p>主要用来封装远程服务并提供了一些直接取出配置信息的方法
 */
public final class AssistClient extends RemoteService implements LoginProvider {

    public Context context;
    /**
     * Proxy to the bound service, set by onServiceBound and nulled on loss, unbind or resetState;
     * checkConnected also requires it to be non-null.
     */
    public IAssistBinder remoteService;
    /**
     * This class only clears this field, in resetState.
     */
    public RemoteAssistInfo remoteListener;
    public DeviceInfo dataProvider;
    /**
     * Cached by getStatsApi; releaseResources calls destroy on it, while resetState only drops the
     * reference.
     */
    public DownloadServiceClient uplogStore;
    public CallbackForwarder callback;
    /**
     * Cached by getDownloadApi; releaseResources clears its tasks before dropping it, resetState
     * only drops it.
     */
    private DownloadTaskService downloadManager;
    /**
     * Cached RemoteSettingsStore behind every key getter and setter; only resetState drops it, so
     * it outlives releaseResources.
     */
    private SettingsStore preferences;
    /**
     * One router shared by every RequestSender that getAssistApi returns; it is registered with
     * the service once and, on release, unregistered and its pending entries cleared.
     */
    RequestSender.ResponseRouter callbackStub;
    private ListenerHolder listenerHolder;

    /**
     * The same instance goes to bindService and unbindService, so it must be kept for the life of
     * the binding.
     */
    private ServiceConnection serviceConnection = new RemoteServiceConnection() {

        @Override
        public final void onServiceLost() {
            // Helpers are released while remoteService still points at the old proxy, because
            // releaseResources needs it to unregister the router; only then is the proxy cleared.
            releaseResources();
            remoteService = null;
        }

        @Override
        public final void onServiceBound(IBinder service) {
            // asInterface turns the raw binder into the typed proxy that every getter uses.
            remoteService = IAssistBinder.AssistBinderStub.asInterface(service);
            try {
                // A router still held from before, for example one that survived resetState, is
                // registered with the new proxy; a RemoteException is ignored.
                if (callbackStub != null) {
                    remoteService.registerCallback(callbackStub);
                }
            } catch (RemoteException e) {
            }
        }

    };

    /**
     * Create an assist module api with given context.
     *
     * @param ctx application context.
     */
    public AssistClient(Context ctx) {
        // Only onServiceBound sets remoteService, so calls made right after construction see
        // checkConnected false and get the default results.
        context = ctx;
        bind();
    }

    /**
     * Unregisters the router first, then tears down each cached helper and nulls it. Every step
     * checks for null, so a second call does nothing. remoteService and preferences are left for
     * resetState or the caller to clear.
     */
    final void releaseResources() {
        try {
            if (remoteService != null) {
                if (callbackStub != null) {
                    remoteService.unregisterCallback(callbackStub);
                }
            }
        } catch (RemoteException e) {
        }
        if (callbackStub != null) {
            callbackStub.clearPending();
            callbackStub = null;
        }
        if (uplogStore != null) {
            uplogStore.destroy();
            uplogStore = null;
        }
        if (downloadManager != null) {
            downloadManager.clearTasks();
            downloadManager = null;
        }
        if (listenerHolder != null) {
            listenerHolder.listener = null;
            listenerHolder = null;
        }
    }

    /**
     * Drops references without calling destroy or clearTasks, and leaves callbackStub and
     * listenerHolder untouched. It is synchronized with the getters, so none of them sees the
     * fields half cleared.
     */
    private synchronized void resetState() {
        downloadManager = null;
        uplogStore = null;
        preferences = null;
        remoteListener = null;
        dataProvider = null;
        remoteService = null;
    }

    /**
     * Returns 0 both when unbound and when the remote call throws, so callers cannot tell these
     * cases from a stored 0.
     */
    public final int getIntConfig(String key) {
        if (!checkConnected()) {
            return 0;
        }
        try {
            return remoteService.getIntConfig(key);
        } catch (RemoteException e) {
        }
        return 0;
    }

    /**
     * A null inviterInfo passes null to setString; getInviterInfo then returns null through its
     * TextUtils.isEmpty check.
     */
    public final void setInviterInfo(UserInfo inviterInfo) {
        if (!checkConnected()) {
            return;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return;
        }
        String json = null;
        if (inviterInfo != null) {
            json = GsonUtil.getGson().toJson(inviterInfo);
        }
        prefs.setString("key_inviter_info", json);
    }

    /**
     * Same pattern as setInviterInfo, under key_login_info, which getLoginResponse parses back
     * into a LoginResponse.
     */
    public final void setLoginInfo(LoginResponse loginInfo) {
        if (!checkConnected()) {
            return;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return;
        }
        String json = null;
        if (loginInfo != null) {
            json = GsonUtil.getGson().toJson(loginInfo);
        }
        prefs.setString("key_login_info", json);
    }

    /**
     * Writes the flag under key_development, the key that isDevelopment reads.
     */
    public final void setConnected(boolean isConnectedToIme) {
        if (!checkConnected()) {
            return;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return;
        }
        prefs.setBoolean("key_development", isConnectedToIme);
    }

    /**
     * The session string is stored as is, without JSON, and getLoginSession returns it unchanged.
     */
    public final void setLoginSession(String loginSession) {
        if (!checkConnected()) {
            return;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return;
        }
        prefs.setString("key_login_session", loginSession);
    }

    /**
     * True only when the base class reports a connection and remoteService is set.
     */
    @Override
    public final synchronized boolean checkConnected() {
        boolean isServiceBinded = super.checkConnected();
        return isServiceBinded ? (remoteService != null) : isServiceBinded;
    }

    /**
     * Clears the proxy and cached helpers, so the getters rebuild the helpers once a new proxy is
     * set.
     */
    @Override
    public final synchronized void onConnecting() {
        resetState();
    }

    /**
     * BIND_AUTO_CREATE starts AssistService if it is not already running.
     */
    @Override
    public final void onBind() {
        Intent intent = new Intent(context, AssistService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * releaseResources must run before resetState nulls remoteService, or the router could not be
     * unregistered; the connection is unbound last.
     */
    @Override
    public final void onUnbind() {
        releaseResources();
        resetState();
        context.unbindService(serviceConnection);
    }

    /**
     * Creates and registers the shared router on first use, then returns a new RequestSender on
     * the current proxy for each call. The router is kept even if registration throws.
     */
    public final synchronized DownloadService getAssistApi() {
        if (!checkConnected()) {
            return null;
        }
        if (callbackStub == null) {
            callbackStub = new RequestSender.ResponseRouter();
            try {
                remoteService.registerCallback(callbackStub);
            } catch (RemoteException e) {
            }
        }
        return new RequestSender(remoteService, callbackStub);
    }

    /**
     * Built once on the current proxy and the context, then returned from the cache until cleared.
     */
    public final synchronized DownloadTaskService getDownloadApi() {
        if (!checkConnected()) {
            return null;
        }
        if (downloadManager == null) {
            downloadManager = new DownloadHelper(context, remoteService);
        }
        return downloadManager;
    }

    /**
     * Built once on the current proxy and cached; null when unbound.
     */
    public final synchronized DownloadServiceClient getStatsApi() {
        if (!checkConnected()) {
            return null;
        }
        if (uplogStore == null) {
            uplogStore = new DownloadServiceClient(remoteService);
        }
        return uplogStore;
    }

    /**
     * Built once on the current proxy and cached; every settings accessor below depends on it.
     */
    public final synchronized SettingsStore getPreferenceApi() {
        if (!checkConnected()) {
            return null;
        }
        if (preferences == null) {
            preferences = new RemoteSettingsStore(remoteService);
        }
        return preferences;
    }

    /**
     * Returns null when unbound, or when the stored value is null or empty; otherwise it parses
     * the JSON written by setInviterInfo.
     */
    public final UserInfo getInviterInfo() {
        if (!checkConnected()) {
            return null;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return null;
        }
        String json = prefs.getString("key_inviter_info");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.fromJson(json, UserInfo.class);
    }

    /**
     * LoginProvider entry point: reads key_login_info and parses it with Gson, returning null when
     * unbound or when nothing is stored.
     */
    @Override
    public final LoginResponse getLoginResponse() {
        if (!checkConnected()) {
            return null;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return null;
        }
        String json = prefs.getString("key_login_info");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GsonUtil.fromJson(json, LoginResponse.class);
    }

    public final String getLoginSession() {
        if (!checkConnected()) {
            return null;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return null;
        }
        return prefs.getString("key_login_session");
    }


    /**
     * Like isDevelopment and isWebHttp, it returns false when unbound and passes false as the
     * default for a missing key.
     */
    public final boolean isApolloEnabled() {
        if (!checkConnected()) {
            return false;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("key_apollo", false);
    }

    public final boolean isDevelopment() {
        if (!checkConnected()) {
            return false;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("key_development", false);
    }

    public final boolean isWebHttp() {
        if (!checkConnected()) {
            return false;
        }
        SettingsStore prefs = getPreferenceApi();
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("key_web_http", false);
    }

    /**
     * Binder stub holding an AssistMarker; releaseResources clears that reference before dropping
     * the holder.
     */
    final static class ListenerHolder extends GetConfigCallBack.Stub {
        AssistMarker listener;
    }

    /**
     * Forwards each dispatch to the ServiceCallback in service, passing an UpdateCallback that
     * relays file updates to listener.startSession.
     */
    public static final class CallbackForwarder extends ClientCallback.Stub {

        public IAssistBinder listener;
        public ServiceCallback service;

        private CallbackForwarder() {
        }

        /**
         * The byte argument is ignored; it only selects this public constructor over the private
         * no-argument one.
         */
        public CallbackForwarder(byte marker) {
            this();
        }

        @Override
        public final void dispatch(String opCode, int errorCode, String data, Bundle extras) {
            // With no service set, the dispatch is dropped.
            if (service != null) {
                service.dispatch(opCode, errorCode, data, extras, new UpdateCallback() {

                    @Override
                    public final void onFileUpdate(int code, String pkg, String srcUrl, int versionCode) {
                        try {
                            // When listener is null or throws a RemoteException, the file update
                            // is not delivered.
                            if (listener !=  null) {
                                listener.startSession(code, pkg, srcUrl, versionCode);
                            }
                        } catch (RemoteException e) {
                        }
                    }

                });
            }
        }

    }

    /** The terminal id read in this process, used while the assist process is not connected. */
    public AssistInfo localInfo;

}
